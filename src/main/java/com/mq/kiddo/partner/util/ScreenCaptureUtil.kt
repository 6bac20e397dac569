package com.mq.kiddo.partner.util

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.widget.ScrollView

object ScreenCaptureUtil {
    /** Draws the whole content of the ScrollView, scrolled parts included, and saves it to the album. */
    fun saveAndCaptureScrollView(activity: Activity, scrollView: ScrollView) {
        var height = 0
        for (i in 0 until scrollView.childCount) height += scrollView.getChildAt(i).height
        if (scrollView.width <= 0 || height <= 0) return
        val bitmap = Bitmap.createBitmap(scrollView.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        scrollView.draw(canvas)
        MediaUtil.saveBitmapToAlbum(
            activity, bitmap, "screen_" + System.currentTimeMillis() + ".jpg",
            "image/jpeg", Bitmap.CompressFormat.JPEG
        )
    }
}
