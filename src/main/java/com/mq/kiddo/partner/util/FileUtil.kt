package com.mq.kiddo.partner.util

import android.content.Context
import android.os.Build
import android.os.Environment
import com.mq.kiddo.partner.ui.document.bean.FileListBean
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileUtil {
    /**
     * Lists the documents downloaded for the signed-in user, from the folder AliyunDownloadFile
     * writes ("<files>/addol/<userId>"). Local files are type "100".
     */
    fun getAllDataFileName(context: Context): ArrayList<FileListBean> {
        val root = if (Build.VERSION.SDK_INT >= 30) context.getExternalFilesDir(null).toString()
        else Environment.getExternalStorageDirectory().toString()
        val list = ArrayList<FileListBean>()
        val files = File(root + "/addol/" + Setting.userInfo.userId).listFiles() ?: return list
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        for (file in files.sortedByDescending { it.lastModified() }) {
            if (!file.isFile) continue
            list.add(
                FileListBean(
                    fileName = file.name,
                    fileFormat = file.extension,
                    type = "100",
                    gmtModified = format.format(Date(file.lastModified()))
                )
            )
        }
        return list
    }
}
