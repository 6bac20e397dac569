package com.mq.kiddo.partner.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.mq.kiddo.partner.R
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * The feed's video player: the standard player with its own layout, whose cover shows a frame of
 * the video until it plays.
 */
class GSYCoverVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    StandardGSYVideoPlayer(context, attrs) {

    override fun getLayoutId(): Int = R.layout.video_layout_cover

    /** Shows the frame at one second of the video at url as the cover. */
    fun loadCoverImage(url: String) {
        Glide.with(context)
            .load(url)
            .apply(RequestOptions.frameOf(1000000).centerCrop().error(R.mipmap.icon_img_error))
            .into(findViewById<ImageView>(R.id.thumbImage))
    }
}
