/*
 * Saves a bitmap into the shared images collection under DCIM, and asks the media scanner to index
 * a video file that is already on disk.
 */
package com.mq.kiddo.partner.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object MediaUtil {
    /**
     * 保存图片到相册
     */
    fun saveBitmapToAlbum(
        context: Context, bitmap: Bitmap, displayName: String,
        mimeType: String, compressFormat: Bitmap.CompressFormat, isToast: Boolean = true
    ) {
        val contentValues = ContentValues()
        //设置文件名
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        //设置文件类型
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
        //android Q中不再使用DATA字段，而用RELATIVE_PATH代替
        //RELATIVE_PATH是相对路径不是绝对路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the location is a folder relative to shared storage, for example
            // "DCIM", and the system picks the file path.
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM)
        } else {
            //Android Q以下版本
            contentValues.put(
                MediaStore.MediaColumns.DATA, Environment.getExternalStorageDirectory().path + "/" +
                        Environment.DIRECTORY_DCIM + "/" + displayName
            )
        }
        //设置文件去哪里
        val uri: Uri? = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        //开启文件输出流
        if (uri != null) {
            // If insert gave no uri, or no stream opens, the method returns without writing
            // anything and without a toast.
            val outputStream = context.getContentResolver().openOutputStream(uri)
            if (outputStream != null) {
                //bitmap压缩
                //compressFormat.PNG:无损不可添加图片质量
                //compressFormat.JPEG:有损可添加图片质量[0-100]区间
                bitmap.compress(compressFormat, 100, outputStream)
                // Closed right after compress; the toast follows even if compress returned false,
                // because its result is not checked.
                outputStream.close()
                if (isToast) {
                    ToastUtil.showShortToast("保存图片到相册成功")
                }
            }
        }
    }

    /**
     * 保存视频到相册
     */
    fun saveVideoToAlbum(context: Context, saveFile: File) {
        // Does not copy or move the file; it only adds the existing path to the media index so
        // galleries can see it. The empty callback means completion is not observed.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(saveFile.absolutePath),  //要扫描文件的路径（不可为空
            null,  //文件对应的 ContentValues 数据（可为空）
            object : MediaScannerConnection.OnScanCompletedListener {
                override fun onScanCompleted(path: String?, uri: Uri?) {
                }
            })
    }

}
