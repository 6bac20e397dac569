/*
 * Shows a browsable list of documents fetched through DocumentListViewModel and lets the user tick
 * files, download them, or share a single one. The current folder is kept as a slash-separated
 * path in stepCurrent that starts at BASE_PAGE. Every step into or out of a folder resets the
 * selection, updates the title and asks the view model for that path's list, which the
 * fileListResult observer then shows. A download asks for storage permission, shows a progress
 * dialog driven by a timer, queries an STS token and then starts one AliyunDownloadFile call per
 * selected file. The success and failure callbacks count up until every file has reported. Sharing
 * uses the local copy when localFiles already holds one; otherwise it downloads the file first and
 * shares it from the success callback.
 */
package com.mq.kiddo.partner.ui.document.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.document.adapter.FileAdapter
import com.mq.kiddo.partner.ui.document.bean.FileListBean
import com.mq.kiddo.partner.ui.document.dialog.CircleProgressDialog
import com.mq.kiddo.partner.ui.document.viewmodel.DocumentListViewModel
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.util.AliyunDownloadFile
import com.mq.kiddo.partner.util.FileUtil
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_document_list.*
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * 文档管理列表
 */
class DocumentListActivity: BaseVMActivity<DocumentListViewModel>(), AliyunDownloadFile.AliyunDownloadView {
    private lateinit var mFileAdapter: FileAdapter
    /**
     * Serves both as the root path segment sent to the view model and as the root title; the root
     * check compares the whole of stepCurrent with it.
     */
    private val BASE_PAGE = "官方资料"
    /**
     * Path of the open folder, e.g. BASE_PAGE, then BASE_PAGE/A after opening folder A and
     * BASE_PAGE/A/B after opening B; back navigation strips the last segment.
     */
    private var stepCurrent = BASE_PAGE
    private var isSelectAll = false
    /**
     * Built with this activity as its AliyunDownloadView, which this class implements through
     * DownloadSuccess and Downloaddefeated.
     */
    private val aliyunDownloadFile by lazy { AliyunDownloadFile(this) }
    /**
     * Files the user has ticked. It is filled by single ticks and by select-all, and cleared by
     * initListState. Downloads walk the whole list, and sharing uses its first entry.
     */
    private val mDownloadFileList: MutableList<FileListBean> = mutableListOf()
    /**
     * Copy of the list currently shown, kept so select-all can flip every entry's flag.
     */
    private val mFileList: MutableList<FileListBean> = mutableListOf()
    lateinit var progressDialog: CircleProgressDialog
    lateinit var timer: Timer
    /**
     * Finished downloads of this batch, counting failures as well as successes. It is reset to 0
     * before each batch starts.
     */
    private var successCount = 0
    /**
     * Set only when a share has to download the file first; DownloadSuccess reads it and clears
     * it.
     */
    private var isShare = false
    /**
     * Files already present on local storage. The share button matches them to the selection by
     * fileName.
     */
    private var localFiles: MutableList<FileListBean> = mutableListOf()

    override fun layoutRes(): Int = R.layout.activity_document_list

    override fun viewModelClass(): Class<DocumentListViewModel> {
        return DocumentListViewModel::class.java
    }

    override fun initData() {
        super.initData()

        // Loads the root list; later loads happen on folder clicks and back navigation.
        mViewModel.queryDownloadFileList(stepCurrent)
    }

    override fun initView() {
        super.initView()

        mViewModel.fileListResult.observe(this, Observer {
            mFileList.clear()
            mFileList.addAll(it)
            mFileAdapter.setNewInstance(it)
            // At the root the list stays visible even when the result is empty, so the header row
            // leading to the downloads page remains. Inside a folder, an empty result swaps in the
            // empty layout.
            if(it.isEmpty() && stepCurrent != BASE_PAGE) {
                cl_download_list.visibility = View.GONE
                ll_empty_download.visibility = View.VISIBLE
            } else {
                cl_download_list.visibility = View.VISIBLE
                ll_empty_download.visibility = View.GONE
            }
            // Headers belong only on the root page, so any header still attached is dropped when a
            // folder's list arrives.
            if (stepCurrent != BASE_PAGE) {
                mFileAdapter.removeAllHeaderView()
            }
        })
        // A token arrives only after a download or share click has called queryStsToken, so each
        // token starts exactly one download batch.
        mViewModel.sksToken.observe(this) {
            downloadFromAliYun(it)
        }
        initListener()
        initRecyclerView()
        // Snapshot taken once here and refreshed after each successful download.
        localFiles = FileUtil.getAllDataFileName(this)
    }

    private fun initListener() {
        // Mirrors onBackPressed step by step.
        iv_back.setOnClickListener {
            initListState()
            if (stepCurrent == BASE_PAGE) {
                finish()
            }else {
                // Example: "BASE_PAGE/A/B" becomes "BASE_PAGE/A" with title "A"; "BASE_PAGE/A"
                // becomes "BASE_PAGE" with the root title.
                if (stepCurrent.contains("/")) {
                    stepCurrent = stepCurrent.substringBeforeLast("/")
                } else {
                    stepCurrent = BASE_PAGE
                }
                // initListState has just removed all headers, so re-adding here at the root leaves
                // exactly one header.
                if (stepCurrent == BASE_PAGE) {
                    addHeaderView()
                    tv_download_title.text = "官方资料"
                } else {
                    tv_download_title.text = stepCurrent.substringAfterLast("/")
                }
                mViewModel.queryDownloadFileList(stepCurrent)
            }
        }
        tv_all.setOnClickListener {
            isSelectAll = !isSelectAll
            if (isSelectAll) {
                tv_all.text = "取消"
                for (element in mFileList) {
                    // Only type "2" entries are ticked; type "1" entries open as folders in the
                    // item click handler and are skipped.
                    if (element.type == "2") {
                        // Files ticked by hand are already in the list and are not added twice.
                        if (!mDownloadFileList.contains(element)) {
                            mDownloadFileList.add(element)
                        }
                        element.isSelected = true
                    }
                }
                // setList redraws the rows so the new isSelected flags show.
                mFileAdapter.setList(mFileList)
            } else {
                tv_all.text = "全选"
                for (element in mFileList) {
                    element.isSelected = false
                }
                mFileAdapter.setList(mFileList)
                mDownloadFileList.clear()
            }
            // Sharing handles exactly one file. With two or more ticked the share button is
            // disabled; with one it is enabled. With none, such as on a folder-only page,
            // select-all resets itself and the bar hides.
            if (mDownloadFileList.size > 1) {
                ll_download_bottom.visibility = View.VISIBLE
                ll_download_share.isEnabled = false
                iv_download_share.setImageResource(R.drawable.ic_download_share_unable)
            } else if (mDownloadFileList.size == 1){
                ll_download_bottom.visibility = View.VISIBLE
                ll_download_share.isEnabled = true
                iv_download_share.setImageResource(R.drawable.ic_download_share)
            } else {
                isSelectAll = false
                tv_all.text = "全选"
                ll_download_bottom.visibility = View.GONE
            }
        }

        ll_download_share.setOnClickListener {
            var fileType = ""
            var isExitst = false
            // Example: if localFiles holds "a.pdf" and the selection starts with "a.pdf", the file
            // is shared at once with the selection's fileFormat. Otherwise it is downloaded first.
            for (element in localFiles) {
                if (element.fileName == mDownloadFileList[0].fileName) {
                    fileType = mDownloadFileList[0].fileFormat
                    isExitst = true
                }
            }
            if (isExitst) {
                shareFile(mDownloadFileList[0].fileName, fileType)
            } else {
                // Tells DownloadSuccess to open the share chooser once the file has arrived.
                isShare = true
                PermissionX.init(this)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request { allGranted, grantedList, deniedList ->
                        if (allGranted) {
                            // Reset so the dismissal check in the callbacks counts only this
                            // batch.
                            successCount = 0
                            progressDialog = CircleProgressDialog().apply {
                                onProgressDialogListener = (object : CircleProgressDialog.OnProgressDialogListener{
                                    // Cancelling stops the timer, zeroes the dial and cancels the
                                    // transfer.
                                    override fun cancelDownload() {
                                        timer.cancel()
                                        progressDialog.setProgress(0f)
                                        aliyunDownloadFile.cancelDownloadFile()
                                    }
                                })
                            }
                            progressDialog.show(supportFragmentManager, "PROGRESS")
                            // 启动计时器任务
                            timer = Timer()
                            // Every 500 ms the dial grows by 0.06 until it reads at least 0.94.
                            // Starting from 0, that is 0.90 after 15 steps and 0.96 after the
                            // 16th, about 7.5 s in, after which the next tick stops the timer.
                            // This assumes getProgress returns the last value set.
                            val task1: TimerTask = object : TimerTask() {
                                override fun run() {
                                    try {
                                        runOnUiThread {
                                            val progress = progressDialog.getProgress()
                                            if (progress >= 0.94f) {
                                                timer.cancel()
                                            } else {
                                                progressDialog.setProgress(progress + 0.06f)
                                            }
                                        }
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            timer.schedule(task1, 0, 500)
                            // The download itself starts in the sksToken observer once the token
                            // arrives.
                            mViewModel.queryStsToken()
                        }
                    }
            }
        }
        ll_download.setOnClickListener {
            // Same sequence as the share path, except isShare is not set, so the callbacks only
            // count and close the dialog.
            PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        successCount = 0
                        progressDialog = CircleProgressDialog().apply {
                            onProgressDialogListener = (object : CircleProgressDialog.OnProgressDialogListener{
                                override fun cancelDownload() {
                                    timer.cancel()
                                    progressDialog.setProgress(0f)
                                    aliyunDownloadFile.cancelDownloadFile()
                                }
                            })
                        }
                        progressDialog.show(supportFragmentManager, "PROGRESS")
                        // 启动计时器任务
                        timer = Timer()
                        val task1: TimerTask = object : TimerTask() {
                            override fun run() {
                                try {
                                    runOnUiThread {
                                        val progress = progressDialog.getProgress()
                                        if (progress >= 0.94f) {
                                            timer.cancel()
                                        } else {
                                            progressDialog.setProgress(progress + 0.06f)
                                        }
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        timer.schedule(task1, 0, 500)
                        mViewModel.queryStsToken()
                    }
                }
        }
    }

    private fun initRecyclerView() {
        rv_file.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Starts empty; the fileListResult observer fills it.
        mFileAdapter = FileAdapter(mutableListOf())
        if (stepCurrent == BASE_PAGE) {
            addHeaderView()
        }
        // With isUseEmpty set, the adapter shows layout_empty_download whenever it holds no items.
        mFileAdapter.isUseEmpty = true
        mFileAdapter.setEmptyView(R.layout.layout_empty_download)
        rv_file.adapter = mFileAdapter
        mFileAdapter.setOnItemClickListener { adapter, view, position ->
            val fileInfo = adapter.getItem(position)
            val bean = fileInfo as FileListBean
            // A folder with no name cannot form a path segment, so it only shows a toast.
            if (bean.type == "1") {
                if (bean.fileName.isNullOrEmpty()) {
                    ToastUtil.showShortToast("暂无文件")
                } else {
                    ll_download_bottom.visibility = View.GONE
                    initListState()
                    // stepCurrent starts as BASE_PAGE and back navigation never empties it, so
                    // from this code the append branch is the one reached.
                    if (stepCurrent.isEmpty()) {
                        stepCurrent = bean.fileName
                    } else {
                        stepCurrent += "/${bean.fileName}"
                    }
                    tv_download_title.text = bean.fileName
                    // Clears the old rows while the new folder's list loads.
                    mFileAdapter.setNewInstance(null)
                    mViewModel.queryDownloadFileList(stepCurrent)
                }
            } else if (bean.type == "2") {
                // A file opens its detail page with the whole bean passed under "FILE".
                val intent = Intent(this@DocumentListActivity, FileDetailActivity::class.java).apply {
                    putExtra("FILE", bean)
                }
                startActivity(intent)
            }
        }
        // The adapter's tick listener. The item's isSelected flag decides whether it joins or
        // leaves the selection.
        mFileAdapter.onItemClickListener = (object : FileAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item: FileListBean) {
                if (item.isSelected) {
                    ll_download_bottom.visibility = View.VISIBLE
                    mDownloadFileList.add(item)
                } else {
                    mDownloadFileList.remove(item)
                    if (mDownloadFileList.isEmpty()) {
                        ll_download_bottom.visibility = View.GONE
                    }
                }
                // The share button is enabled only for a single selection; with none, the bar is
                // already hidden.
                if (mDownloadFileList.size > 1) {
                    ll_download_share.isEnabled = false
                    iv_download_share.setImageResource(R.drawable.ic_download_share_unable)
                } else {
                    ll_download_share.isEnabled = true
                    iv_download_share.setImageResource(R.drawable.ic_download_share)
                }
            }
        })
    }

    private fun downloadFromAliYun(sksTokenResp: QuerySksTokenBean) {
        // One token serves every selected file. Each call passes the bean's key for the remote
        // object, its fileName for the local name, and the user id.
        for (downloadFileBean in mDownloadFileList) {
            if (aliyunDownloadFile != null) {
                aliyunDownloadFile.DownloadFile(this@DocumentListActivity, sksTokenResp.accessKeyId, sksTokenResp.accessKeySecret, sksTokenResp.securityToken, sksTokenResp.bucket, sksTokenResp.endpoint, sksTokenResp.ossUrl, downloadFileBean.key, downloadFileBean.fileName, Setting.userInfo.userId)
            }
        }
    }

    override fun DownloadSuccess(str: String?) {
        // Refreshed so a later share finds the newly downloaded file in localFiles.
        localFiles.clear()
        localFiles = FileUtil.getAllDataFileName(this)
        successCount++
        if (successCount == mDownloadFileList.size) {
            timer.cancel()
            progressDialog.dismiss()
        }
        if (isShare) {
            // A share batch always holds a single file, so the first entry is the downloaded one.
            shareFile(mDownloadFileList[0].fileName, mDownloadFileList[0].fileFormat)
        }
        isShare = false
    }

    override fun Downloaddefeated(str: String?) {
        ToastUtil.showShortToast(str)
        // Failures count too; otherwise the dialog would stay open after a failed file.
        successCount++
        if (successCount == mDownloadFileList.size) {
            timer.cancel()
            progressDialog.dismiss()
        }
    }

    override fun onBackPressed() {
        // Leaves the screen only at the root; anywhere else it steps up one folder, as iv_back
        // does.
        initListState()
        if (stepCurrent == BASE_PAGE) {
            finish()
        }else {
            if (stepCurrent.contains("/")) {
                stepCurrent = stepCurrent.substringBeforeLast("/")
            } else {
                stepCurrent = BASE_PAGE
            }
            if (stepCurrent == BASE_PAGE) {
                addHeaderView()
                tv_download_title.text = "官方资料"
            } else {
                tv_download_title.text = stepCurrent.substringAfterLast("/")
            }
            mViewModel.queryDownloadFileList(stepCurrent)
        }
    }

    private fun shareFile(fileName: String, fileExtension: String) {
        try {
            val downloadFile: File
            // From Android R onward the file sits under the app's external files directory;
            // earlier it sits under the shared external storage root. Both use the addol/<userId>
            // subfolder.
            downloadFile = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                File(getExternalFilesDir(null).toString()+"/addol/${Setting.userInfo.userId}", fileName)
            } else {
                File(Environment.getExternalStorageDirectory().toString()+"/addol/${Setting.userInfo.userId}", fileName)
            }
            if (!downloadFile.exists()) {
                // Creates an empty file when no local copy exists, so the URI below still points
                // at a real file.
                downloadFile.createNewFile()
            }
            val builder = StrictMode.VmPolicy.Builder()
            // Replaces the process VM policy with a builder that has no checks enabled.
            StrictMode.setVmPolicy(builder.build())
            // The authority must match the FileProvider declared in the manifest, or getUriForFile
            // throws and the outer catch ends the share silently.
            val url = FileProvider.getUriForFile(this, "com.mq.kiddo.partner.fileprovider", downloadFile)
            val share = Intent(Intent.ACTION_SEND)
            share.putExtra(Intent.EXTRA_STREAM, url)
            // Maps the extension to a MIME type; an extension not listed leaves the type unset.
            when(fileExtension.lowercase(Locale.ROOT)) {
                "bmp", "gif","ico", "jpg", "pjp", "png", "svg", "tif", "xbm", "avif", "jfif", "jpeg", "svgz", "tiff", "webp", "pjpeg" -> {
                    share.type = "image/*"
                }
                "3gp", "avi", "flv", "mp4", "mov", "rmvb", "rm" ->{
                    share.type = "video/*"
                }
                "ppt", "pptx" -> {
                    share.type = "application/vnd.ms-powerpoint"
                }
                "xls" -> {
                    share.type = "application/vnd.ms-excel application/x-excel"
                }
                "doc" -> {
                    share.type = "application/msword"
                }
                "docx" -> {
                    share.type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                }
                "xlsx" -> {
                    share.type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                }
                "pdf" -> {
                    share.type = "application/pdf"
                }
            }
            // Lets the receiving app read the content URI without storage permission of its own.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The chooser lets the user pick a target app; when no activity can handle it, a
                // failure toast is shown.
                val shareIntent = Intent.createChooser(share, "分享")
                startActivity(shareIntent)
            } catch (exc: ActivityNotFoundException) {
                ToastUtil.showShortToast("分享失败")
            }
        } catch (e: Exception) {
        }
    }

    private fun addHeaderView() {
        // The header row, shown only on the root page, opens MyDownloadActivity.
        var headerView = View.inflate(this, R.layout.layout_my_download, null)
        headerView.setOnClickListener {
            val myDownload = Intent(this, MyDownloadActivity::class.java)
            startActivity(myDownload)
        }
        mFileAdapter.addHeaderView(headerView)
    }

    private fun initListState() {
        // Runs before every folder change. It clears the selection and the list copy, resets the
        // select-all label, hides the bottom bar and removes all headers; callers add the header
        // back at the root.
        mDownloadFileList.clear()
        tv_all.text = "全选"
        ll_download_bottom.visibility = View.GONE
        mFileList.clear()
        mFileAdapter.removeAllHeaderView()
    }
}
