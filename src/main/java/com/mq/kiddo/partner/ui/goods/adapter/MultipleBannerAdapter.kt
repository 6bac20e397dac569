/*
 * Feeds a banner carousel with URL strings and shows each one as a video player or an image, as
 * isVideo decides. getItemViewType, onCreateHolder and onBindView share the numeric type codes, so
 * they must change together. Long presses on images are passed outward through an optional
 * listener.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.isVideo
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class MultipleBannerAdapter(val context: Context, datas: MutableList<String>) :
    BannerAdapter<String, RecyclerView.ViewHolder>(datas) {

    /**
     * Set by the caller; while it is null, long presses on images are still consumed but reported
     * nowhere.
     */
    var onImageLongClickListener: OnImageLongClickListener? = null

    // View types: 1 = video, 2 = image
    override fun getItemViewType(position: Int): Int {
        val url = getRealData(position)
        return if (isVideo(url)) 1 else 2
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than 1 uses the image layout, so an unknown code still yields an
        // ImageHolder.
        return when (viewType) {
            1 -> {
                VideoHolder(BannerUtils.getView(parent, R.layout.item_banner_video))
            }

            else -> {
                ImageHolder(BannerUtils.getView(parent, R.layout.item_banner_image))
            }
        }
    }

    override fun onBindView(holder: RecyclerView.ViewHolder, data: String, position: Int, size: Int) {
        if (holder.itemViewType == 1) {
            val videoHolder = holder as VideoHolder 
            videoHolder.player.setUp(data, true, null)
            videoHolder.player.backButton.visibility = View.GONE
            // Only the first banner page shows the play button; every other video page hides it.
            videoHolder.player.startButton.visibility = if (position == 0) View.VISIBLE else View.GONE
            // A new center-cropped ImageView is built on each bind and given to the player as its
            // thumbnail, with the cover loaded from the same URL.
            val imageview = ImageView(context)
            imageview.scaleType = ImageView.ScaleType.CENTER_CROP
            GlideImageLoader.loadCover(context, data, imageview)
            videoHolder.player.thumbImageView = imageview
        } else {
            val imageHolder = holder as ImageHolder 
            GlideImageLoader.displayImage(context, data, imageHolder.image)
            imageHolder.image.setOnLongClickListener {
                onImageLongClickListener?.onImageLongClick(data)
                // Returning true consumes the long press, so no normal click follows it.
                true
            }
        }
    }


    class VideoHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var player: StandardGSYVideoPlayer = view.findViewById(R.id.player)


    }


    class ImageHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.image)
    }

    interface OnImageLongClickListener {
        fun onImageLongClick(url: String)
    }



}
