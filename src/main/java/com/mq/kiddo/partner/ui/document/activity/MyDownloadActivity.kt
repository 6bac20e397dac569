/*
 * Lists the current user's downloaded files and lets the user tick entries. The ticked entries can
 * be shared one at a time through the system chooser, or all deleted from disk. mFileList holds
 * what FileUtil.getAllDataFileName returns and backs the adapter, while mDeleteList holds the
 * ticked entries. Both click paths and the select-all toggle keep the bottom action bar and the
 * share button in step with the size of mDeleteList. Delete and share build each file's path the
 * same way: storage root, an addol folder, the user id, then the entry's fileName.
 */
package com.mq.kiddo.partner.ui.document.activity

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseActivity
import com.mq.kiddo.partner.ui.document.adapter.FileAdapter
import com.mq.kiddo.partner.ui.document.bean.FileListBean
import com.mq.kiddo.partner.util.FileUtil
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.permissionx.guolindev.PermissionX
import kotlinx.android.synthetic.main.activity_my_download.*
import java.io.File

class MyDownloadActivity : BaseActivity() {

    /**
     * Tracks the select-all toggle. It is forced back to false whenever mDeleteList ends up empty
     * and after a delete, so the next tap on tv_all selects.
     */
    private var isSelectAll = false

    private lateinit var mFileAdapter: FileAdapter

    /**
     * Entries currently shown. The list is reassigned rather than refilled on create and after a
     * delete, so the adapter is handed the new list each time through setNewInstance.
     */
    private var mFileList = mutableListOf<FileListBean>()
    /**
     * Entries the user has ticked, in tick order. Share uses only its first element, and delete
     * walks all of it.
     */
    private var mDeleteList = mutableListOf<FileListBean>()

    override fun layoutRes() = R.layout.activity_my_download

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initListener()

        // Visibility is set once here from the loaded list, and the same check is repeated after a
        // delete.
        mFileList = FileUtil.getAllDataFileName(this)
        if (mFileList.isEmpty()) {
            rv_download.visibility = View.GONE
            ll_empty_download.visibility = View.VISIBLE
        } else {
            rv_download.visibility = View.VISIBLE
            ll_empty_download.visibility = View.GONE
        }

        rv_download.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        // Created with an empty list and filled by setNewInstance below, once the layout manager,
        // empty view and adapter are attached.
        mFileAdapter = FileAdapter(mutableListOf())

        mFileAdapter.isUseEmpty = true
        mFileAdapter.setEmptyView(R.layout.layout_empty_download)
        rv_download.adapter = mFileAdapter
        mFileAdapter.setNewInstance(mFileList)

        // A row tap opens FileDetailActivity with the tapped entry under the FILE extra. position
        // indexes mFileList, which is the same list given to the adapter.
        mFileAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this,FileDetailActivity::class.java)
            intent.putExtra("FILE",mFileList[position])
            startActivity(intent)
        }

        // Selection callback that branches on the item's isSelected at call time. It adds the item
        // to mDeleteList or removes it, and hides the bottom bar only when nothing remains ticked.
        mFileAdapter.onItemClickListener = (object : FileAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item:FileListBean) {
                if(item.isSelected){
                    ll_download_bottom.visibility = View.VISIBLE
                    mDeleteList.add(item)
                }else{
                    mDeleteList.remove(item)
                    if(mDeleteList.isEmpty()){
                        ll_download_bottom.visibility = View.GONE
                    }
                }

                // Share works on a single file, so it is greyed out once more than one entry is
                // ticked. Ticking two makes the size 2 and disables it; unticking one drops it to
                // 1 and re-enables it.
                if(mDeleteList.size > 1){
                    ll_download_share.isEnabled = false
                    iv_download_share.setImageResource(R.drawable.ic_download_share_unable)
                }else{
                    ll_download_share.isEnabled = true
                    iv_download_share.setImageResource(R.drawable.ic_download_share)
                }
            }
        })
    }

    private fun initListener(){
        iv_back.setOnClickListener { finish() }

        // Only entries whose type is "100" are ticked and added, with no duplicates. Clearing
        // unticks every entry and empties mDeleteList. In both branches the adapter is handed the
        // list again so the rows redraw their ticks.
        tv_all.setOnClickListener {
            isSelectAll = !isSelectAll
            if (isSelectAll){
                tv_all.text = "取消"
                for(i in mFileList){
                    if(i.type == "100"){
                        if (!mDeleteList.contains(i)) {
                            mDeleteList.add(i)
                        }
                        i.isSelected = true
                    }
                }

                mFileAdapter.setList(mFileList)
            }else{
                tv_all.text = "全选"
                for(i in mFileList){
                    i.isSelected = false
                }

                mFileAdapter.setList(mFileList)
                mDeleteList.clear()
            }

            // Example: three entries, two of type "100", give a size of 2, so the bar shows and
            // share is disabled. If no entry has type "100", the size stays 0, so the toggle and
            // label fall back to the unselected state and the bar hides.
            if(mDeleteList.size > 1){
                ll_download_bottom.visibility = View.VISIBLE
                ll_download_share.isEnabled = false
                iv_download_share.setImageResource(R.drawable.ic_download_share_unable)
            }else if(mDeleteList.size == 1){
                ll_download_bottom.visibility = View.VISIBLE
                ll_download_share.isEnabled = true
                iv_download_share.setImageResource(R.drawable.ic_download_share)
            }else{
                isSelectAll = false
                tv_all.text = "全选"
                ll_download_bottom.visibility = View.GONE
            }
        }

        // Reads mDeleteList[0], so it needs at least one ticked entry. It checks that an entry
        // with the same fileName is in mFileList and takes the ticked entry's format. If no entry
        // matches, a toast asks the user to download first.
        ll_download_share.setOnClickListener {
            var fileFormat = ""
            var isDownload = false

            for(i in mFileList) {
                if (i.fileName == mDeleteList[0].fileName) {
                    isDownload = true
                    fileFormat = mDeleteList[0].fileFormat
                }
            }

            if(isDownload){
                shareFile(mDeleteList[0].fileName,fileFormat)
            }else{
                ToastUtil.showShortToast("请先下载后再分享")
            }
        }

        // Deletion runs only after both storage permissions are granted. If any is denied, nothing
        // happens and the selection stays as it is.
        ll_delete.setOnClickListener {
            PermissionX.init(this)
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        for(i in mDeleteList){
                            // Same path layout as shareFile: the app-specific external files dir
                            // on Android R and later, the shared external storage root before it.
                            val fileDir: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                "${this.getExternalFilesDir(null)}/addol/${Setting.userInfo?.userId}/${i.fileName}"
                            } else {
                                "${Environment.getExternalStorageDirectory()}/addol/${Setting.userInfo?.userId}/${i.fileName}"
                            }
                            val destFile = File(fileDir)

                            // File.delete returns false rather than throwing when the file is
                            // missing. The result is ignored, so a file that was not deleted just
                            // reappears in the reloaded list.
                            try {
                                destFile.delete()
                            }catch (e:Exception){}
                        }

                        // Reloads from disk instead of removing entries in memory, so the list
                        // reflects what the deletes actually did.
                        mFileList.clear()
                        mFileList = FileUtil.getAllDataFileName(this)

                        mFileAdapter.setNewInstance(mFileList)

                        if (mFileList.isEmpty()) {
                            rv_download.visibility = View.GONE
                            ll_empty_download.visibility = View.VISIBLE
                        } else {
                            rv_download.visibility = View.VISIBLE
                            ll_empty_download.visibility = View.GONE
                        }

                        // Resets the select-all state, label and bottom bar to match the empty
                        // selection.
                        isSelectAll = false
                        tv_all.text = "全选"
                        ll_download_bottom.visibility = View.GONE

                        mDeleteList.clear()
                    }
                }
        }
    }

    /**
     * filePath is a bare file name resolved under the user's addol folder, and format picks the
     * MIME type. Exceptions raised while building the share are swallowed, so failures are silent
     * except for the chooser case caught inside.
     */
    private fun shareFile(filePath: String,format:String) {
        try {
            var destFile: File

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val dir = "${this.getExternalFilesDir(null)}/addol/${Setting.userInfo?.userId}"
                destFile = File(dir, filePath)
            } else {
                val dir = "${Environment.getExternalStorageDirectory()}/addol/${Setting.userInfo?.userId}"
                destFile = File(dir, filePath)
            }

            // A missing file is created empty before sharing, so FileProvider always gets an
            // existing file, and the receiving app then gets a zero-length file.
            if (!destFile.exists()){
                destFile.createNewFile()
            }

            // Installs a VmPolicy with no detections enabled, replacing any earlier VM policy for
            // the process.
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under one of its configured paths. Otherwise getUriForFile throws
            // IllegalArgumentException, which the outer catch swallows.
            val uri = FileProvider.getUriForFile(this, "com.mq.kiddo.partner.fileprovider", destFile)
            val share = Intent()
            share.action = Intent.ACTION_SEND
            share.putExtra(Intent.EXTRA_STREAM,uri)

            /* 设置分享内容的类型 '*'号代表任意的文件格式 */
            when (format.lowercase()) {
                "doc" -> share.type = "application/msword"
                "docx" -> share.type = "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                "xls" -> share.type = "application/vnd.ms-excel application/x-excel"
                "xlsx" -> share.type = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                "ppt" -> share.type = "application/vnd.ms-powerpoint"
                "pptx" -> share.type = "application/vnd.ms-powerpoint"
                "pdf" -> share.type = "application/pdf"
                "bmp" -> share.type = "image/*"
                "gif" -> share.type = "image/*"
                "webp" -> share.type = "image/*"
                "jpg" -> share.type = "image/*"
                "jpeg" -> share.type = "image/*"
                "pjp" -> share.type = "image/*"
                "png" -> share.type = "image/*"
                "tif" -> share.type = "image/*"
                "tiff" -> share.type = "image/*"
                "svg" -> share.type = "image/*"
                "svgz" -> share.type = "image/*"
                "ico" -> share.type = "image/*"
                "xbm" -> share.type = "image/*"
                "jfif"-> share.type = "image/*"
                "pjpeg" -> share.type = "image/*"
                "avif" -> share.type = "image/*"
                "3gp" -> share.type = "video/*"
                "avi" -> share.type = "video/*"
                "rmvb" -> share.type = "video/*"
                "rm" -> share.type = "video/*"
                "flv" -> share.type = "video/*"
                "mp4" -> share.type = "video/*"
                "mov" -> share.type = "video/*"
                else -> {}
            }

            // Formats not listed in the when leave share.type unset. The read flag lets the
            // receiving app open the content URI.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                // NEW_TASK starts the chooser as its own task.
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                //通构建一个Intent对象的时候直接使用Intent.createChooser()来包装你原来的Intent。
                //通过createChooser()方法进行包装，会跳转到系统统一的分享界面
                startActivity(Intent.createChooser(share, "分享"))
            } catch (ex: ActivityNotFoundException) {
                // Shown when the chooser start throws ActivityNotFoundException.
                ToastUtil.showShortToast("分享失败")
            }
        }catch (e: Exception) {
        }
    }
}
