/*
 * Shows one file entry taken from the intent, picks an icon from its format, and lets the user
 * download it through AliyunDownloadFile or open it once it is stored locally. An integer state
 * drives the single button: 0 means no local copy, 2 means a download is running, and 1 means a
 * local copy was found or DownloadSuccess ran. A tap in state 0 starts a timer-driven progress
 * ring and asks the view model for an STS token. The token observer then starts the download, and
 * the download callbacks move the state on. onStop cancels a running download and onStart requests
 * a new token for it.
 */
package com.mq.kiddo.partner.ui.document.activity

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.document.bean.FileListBean
import com.mq.kiddo.partner.ui.document.viewmodel.DocumentListViewModel
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.util.AliyunDownloadFile
import com.mq.kiddo.partner.util.FileUtil
import com.mq.kiddo.partner.util.OpenFileUtil
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.widget.ProgressPercenView
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_file_detail.*
import java.io.File
import java.io.IOException
import java.util.Timer
import java.util.TimerTask

class FileDetailActivity : BaseVMActivity<DocumentListViewModel>(),
    AliyunDownloadFile.AliyunDownloadView {
    private lateinit var fileBean: FileListBean
    /**
     * Only 0, 1 and 2 are ever assigned; the token observer, the click handler, DownloadSuccess
     * and both lifecycle hooks all branch on or set it, so a new state needs handling in each.
     */
    private var isFinish = 0
    /**
     * A new Timer is created on every download start, because a cancelled java.util.Timer throws
     * if it is scheduled again.
     */
    lateinit var mTimer: Timer

    /**
     * Built on first use, passing this activity, which implements AliyunDownloadView and so
     * receives DownloadSuccess and Downloaddefeated.
     */
    private val aliyunDownloadFile: AliyunDownloadFile by lazy {
        AliyunDownloadFile(
            this
        )
    }
    private var mPath = ""
    private var fileName = ""
    /**
     * Local file entries, read when the view is set up and read again after each successful
     * download.
     */
    private var localFiles: ArrayList<FileListBean> = ArrayList<FileListBean>()
    override fun layoutRes(): Int {
        return R.layout.activity_file_detail
    }
    override fun viewModelClass(): Class<DocumentListViewModel> {
        return DocumentListViewModel::class.java
    }

    override fun initView() {
        super.initView()
        // This observer is registered once, so a token that queryStsToken delivers starts a
        // download of mPath unless the download was cancelled meanwhile. mPath is set just below,
        // before any token can be requested.
        mViewModel.sksToken.observe(this, {
            if (isFinish == 2) downloadFromAliYun(mPath, it)
        })
        // The cast throws if the FILE extra is missing or of another type, so callers must always
        // supply a FileListBean.
        fileBean = intent.getSerializableExtra("FILE") as FileListBean
        mPath = fileBean.key
        tv_file_name.text = fileBean.fileName
        // The match is case-sensitive and fileFormat must be non-null; for example "PDF" in
        // capitals falls through to the generic icon.
        when (fileBean.fileFormat!!) {
            "bmp", "gif", "ico", "jpg", "pjp", "png", "svg", "tif", "xbm", "avif", "jfif", "jpeg", "svgz", "tiff", "webp", "pjpeg"
            -> {
                // 图片类型
                iv_file.setImageResource(R.drawable.ic_document_img)
            }
            "rm", "3gp", "avi", "flv", "mp4", "mov", "rmvb" -> {
                // 视频类型
                iv_file.setImageResource(R.drawable.ic_document_video)
            }
            "doc", "docx" -> {
                // doc类型
                iv_file.setImageResource(R.drawable.ic_document_doc)
            }
            "ppt", "pptx" -> {
                // ppt类型
                iv_file.setImageResource(R.drawable.ic_document_ppt)
            }
            "xls", "xlsx" -> {
                // excle类型
                iv_file.setImageResource(R.drawable.ic_document_xls)
            }
            "pdf" -> {
                // pdf类型
                iv_file.setImageResource(R.drawable.ic_document_pdf)
            }
            else -> {
                iv_file.setImageResource(R.drawable.ic_document_else)
            }
        }
        tv_download_btn.setOnClickListener {
            // Permissions are requested on every tap, and nothing happens unless all of them are
            // granted.
            PermissionX.init(this@FileDetailActivity)
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                )
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {

                        if (isFinish == 1) {
                            // 打开
                            try {
                                // Builds the per-user addol directory, which OpenFileUtil receives
                                // together with the displayed file name; API 30 and above uses the
                                // app-specific external directory, older levels the shared storage
                                // root.
                                val file = if (Build.VERSION.SDK_INT >= 30) {
                                    File(
                                        getExternalFilesDir(null).toString() + "/addol/" + Setting.userInfo.userId
                                    )
                                } else {
                                    File(
                                        Environment.getExternalStorageDirectory()
                                            .toString() + "/addol/" + Setting.userInfo.userId
                                    )
                                }
                                startActivity(
                                    OpenFileUtil.openFile(
                                        this,
                                        file,
                                        tv_file_name.text.toString()
                                    )
                                )
                            } catch (e: Exception) {
                            }

                        } else if (isFinish == 0) {
                            // The state must become 2 before the token request, otherwise the
                            // sksToken observer would ignore the token that comes back.
                            isFinish = 2
                            tv_download_btn.background =
                                ContextCompat.getDrawable(this, R.drawable.shape_corner_cc_58dp)
                            tv_download_btn.text = "取消下载"
                            circleProgressView.setCenTextColor(Color.parseColor("#666666"))
                            circleProgressView.visibility = View.VISIBLE
                            mTimer = Timer()
                            val task = object : TimerTask() {
                                override fun run() {
                                    try {
                                        // TimerTask runs on the timer's own background thread, so
                                        // every view access is posted to the UI thread.
                                        runOnUiThread {
                                            val currentC = circleProgressView.progress
                                            // Starting from 0 at one tick per 500 ms, the ring
                                            // reaches 0.90 after 15 steps and 0.96 after the 16th,
                                            // about 8 seconds; the next tick cancels the timer,
                                            // leaving the last step to DownloadSuccess.
                                            if (currentC < 0.94f) {
                                                // 模拟下载进度，每次增加0.06f，到0.94f停止
                                                circleProgressView.progress =
                                                    circleProgressView.progress + 0.06f
                                            } else {
                                                mTimer.cancel()
                                            }
                                        }
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                            mTimer.schedule(
                                task,
                                0,
                                500
                            )
                            // 获取阿里云Token
                            mViewModel.queryStsToken()
                        }else if (isFinish ==2){
                            // Returns to state 0 and stops both the download and the timer;
                            // zeroing the ring makes the next start count up from 0 again.
                            isFinish = 0
                            circleProgressView.progress = 0f
                            tv_download_btn.background =
                                ContextCompat.getDrawable(
                                    this@FileDetailActivity,
                                    R.drawable.shape_corner_323cb3_58dp
                                )
                            tv_download_btn.text = "立即下载"
                            aliyunDownloadFile.cancelDownloadFile()
                            mTimer.cancel()
                            circleProgressView.visibility = View.INVISIBLE
                        }
                    }
                }
        }
        // 查询文件是否下载
        localFiles = FileUtil.getAllDataFileName(this)
        // A local copy is detected only by exact equality of file names, not by key or content, so
        // two different files with the same name count as downloaded.
        var isMacth = false
        for (index in localFiles.indices) {
            if (localFiles[index].fileName == fileBean.fileName) {
                // 已下载
                isMacth = true
            }
        }
        if (isMacth) {
            isFinish = 1
            tv_download_btn.background =
                ContextCompat.getDrawable(this, R.drawable.shape_corner_323cb3_58dp)
            tv_download_btn.text = "打开"
        }
    }

    /**
     * Hands the STS credentials, bucket, endpoint and OSS URL to the downloader, together with the
     * object key, the displayed name and the user id.
     */
    private fun downloadFromAliYun(path: String, bean: QuerySksTokenBean) {
        aliyunDownloadFile.DownloadFile(
            this,
            bean.accessKeyId,
            bean.accessKeySecret,
            bean.securityToken,
            bean.bucket,
            bean.endpoint,
            bean.ossUrl,
            path,
            tv_file_name.text.toString(),
            Setting.userInfo.userId
        )
    }

    /**
     * Reads the local folder again, turns the button into an open button and stops the progress
     * timer.
     */
    override fun DownloadSuccess(fileName: String) {
        localFiles.clear()
        // 重新查询文件夹
        localFiles = FileUtil.getAllDataFileName(this)
        tv_download_btn.background =
            ContextCompat.getDrawable(this, R.drawable.shape_corner_323cb3_58dp)
        tv_download_btn.text = "打开"
        isFinish = 1
        // 取消倒计时
        mTimer.cancel()

        circleProgressView.visibility = View.INVISIBLE
    }

    /**
     * Only shows the error text; the state stays 2, so the button still offers cancelling.
     */
    override fun Downloaddefeated(error: String) {
        ToastUtil.showShortToast(error)
    }

    override fun onStart() {
        super.onStart()
        // 重新开始被取消的下载
        if (isFinish == 2) {
            circleProgressView.visibility = View.VISIBLE
            mViewModel.queryStsToken()
        }
    }

    override fun onStop() {
        super.onStop()
        // 取消当前下载
        if (isFinish == 2)
            // Only the download itself is cancelled; the progress timer keeps running and the
            // state stays 2, which onStart relies on.
            aliyunDownloadFile.cancelDownloadFile()
        circleProgressView.visibility = View.INVISIBLE
    }
}
