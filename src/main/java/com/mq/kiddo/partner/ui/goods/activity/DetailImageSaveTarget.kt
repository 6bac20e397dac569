/*
 * A Glide target that saves each loaded detail image to the system album as a JPEG named by the
 * current time. The image whose index is the last one in mDetailImgs also dismisses the progress
 * dialog and passes the last-image flag to MediaUtil.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.mq.kiddo.partner.util.MediaUtil

class DetailImageSaveTarget(private val index: Int, private val activity: GoodsDetailActivity) :
    CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

        // Example: with 3 detail images, only index 2 gives 2 + 1 == 3.
        val isLast = index + 1 == activity.mDetailImgs.size
        activity.runOnUiThread { if (isLast) activity.dismissProgressDialog() }
        //保存图片到系统相册
        MediaUtil.saveBitmapToAlbum(
            activity, resource, "${System.currentTimeMillis()}.jpg", "image/jpeg",
            Bitmap.CompressFormat.JPEG, isLast
        )
    }

    /**
     * The target keeps no reference to the bitmap, so there is nothing to release here.
     */
    override fun onLoadCleared(placeholder: Drawable?) {}

}
