/*
 * Shows a full-screen, non-looping pager of image or video URLs passed in through intent extras.
 * It starts at a chosen page and shows the title as current page over total. Long-pressing an
 * image opens a save dialog, and once storage permissions are granted, a watermarked bitmap of
 * that image is downloaded and written to the album. Paging away from page 0 pauses the video
 * player taken from the adapter's holder, and the activity's pause, resume and destroy callbacks
 * pause, resume and release playback.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseActivity
import com.mq.kiddo.partner.ui.goods.adapter.MultipleBannerAdapter
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.MediaUtil
import com.mq.kiddo.partner.widget.SavePicBottomDialog
import com.permissionx.guolindev.PermissionX
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener

class GoodsBannerDetailActivity : BaseActivity() {
    /**
     * Cached by stopVideo the first time the adapter's holder is a video holder; it stays null if
     * no video holder is seen, which makes the lifecycle calls do nothing.
     */
    var player: StandardGSYVideoPlayer? = null
    private lateinit var imageList: List<String>
    private var position = 0
    private lateinit var mBottomDialog: SavePicBottomDialog

    override fun layoutRes(): Int {
        return R.layout.activity_goods_detail_banner
    }

    override fun isBlackBar(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing list becomes empty, so the title then reads 1/0 instead of failing.
        imageList = intent.getStringArrayListExtra("DATA") ?: ArrayList()
        position = intent.getIntExtra("POSITION", 0)
        // The title is one-based, so position 2 in a five-item list shows 3/5.
        findViewById<TextView>(R.id.tv_title).text = "${position + 1}/${imageList.size}"

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            this.player?.setVideoAllCallBack(null)
            finish()
        }

        val adapter = MultipleBannerAdapter(this, imageList.toMutableList())
        adapter.onImageLongClickListener = (object : MultipleBannerAdapter.OnImageLongClickListener {
            override fun onImageLongClick(url: String) {
                // A new dialog is built on each long press, and the url captured here is the one
                // that gets saved.
                mBottomDialog = SavePicBottomDialog()
                mBottomDialog.show(supportFragmentManager, "SAVE_PIC")
                mBottomDialog.setOnSavePicClickListener(object :
                    SavePicBottomDialog.OnSavePhotoClickListener {
                    override fun onSavePhotoClick() {
                        val requestChain = PermissionX.init(this@GoodsBannerDetailActivity)
                            .permissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                        // Saving happens only when both permissions are granted; any denial does
                        // nothing.
                        requestChain.request { allGranted, grantedList, deniedList ->
                            if (allGranted) {
                                Glide.with(this@GoodsBannerDetailActivity)
                                    .asBitmap()
                                    .load(GlideImageLoader.getWatermarkUrl(url))
                                    .into(object : SimpleTarget<Bitmap>() {
                                        override fun onResourceReady(
                                            resource: Bitmap,
                                            transition: Transition<in Bitmap>?
                                        ) {
                                            // The file name is the current time in milliseconds,
                                            // so each save gets a new name.
                                            MediaUtil.saveBitmapToAlbum(
                                                this@GoodsBannerDetailActivity, resource,
                                                "${System.currentTimeMillis()}.jpg", "image/jpeg", Bitmap.CompressFormat.JPEG
                                            )
                                        }
                                    })
                            }
                        }
                    }
                })
            }
        })
        findViewById<Banner<String, MultipleBannerAdapter>>(R.id.banner)
            .addBannerLifecycleObserver(this)//添加生命周期观察者
            .setAdapter(adapter)
            .setCurrentItem(position + 1, false)
            .isAutoLoop(false)
            .addOnPageChangeListener(object : OnPageChangeListener {
                // This is called repeatedly while dragging, so the video is paused as soon as a
                // scroll reports a page other than 0.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    stopVideo(position)
                }

                override fun onPageSelected(position: Int) {
                    findViewById<TextView>(R.id.tv_title).text =
                        "${position + 1}/${imageList.size}"

                    stopVideo(position)
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
    }

    /**
     * Pauses the cached player whenever position isn't 0, so video keeps playing only on the first
     * page. On first use it reads the adapter's current holder, and if that isn't a video holder
     * the player stays null and the lookup is tried again on the next call.
     */
    private fun stopVideo(position: Int) {
        if (player == null) {
            val viewHolder =
                findViewById<Banner<String, MultipleBannerAdapter>>(R.id.banner).adapter.viewHolder
            if (viewHolder is MultipleBannerAdapter.VideoHolder) {
                player = viewHolder.player
                if (position != 0) {
                    player?.onVideoPause()
                }
            }
        } else {
            if (position != 0) {
                player?.onVideoPause()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        player?.onVideoPause()
    }

    override fun onResume() {
        super.onResume()
        player?.onVideoResume()
    }

    /**
     * Releases every GSY player, not just the cached one.
     */
    override fun onDestroy() {
        super.onDestroy()
        GSYVideoManager.releaseAllVideos()
    }

    override fun onBackPressed() {
        player?.setVideoAllCallBack(null)
        super.onBackPressed()
    }

    companion object {

        /**
         * This is the entry point, and the DATA and POSITION keys must match the ones read in
         * onCreate.
         */
        fun open(context: Context, data: java.util.ArrayList<String>, position: Int) {
            val intent = Intent(context, GoodsBannerDetailActivity::class.java)
            intent.putStringArrayListExtra("DATA", data)
            intent.putExtra("POSITION", position)
            context.startActivity(intent)
        }
    }
}
