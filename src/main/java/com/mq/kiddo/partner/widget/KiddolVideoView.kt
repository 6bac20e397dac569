/*
 * Wraps a GSY StandardGSYVideoPlayer in a layout that lays a cover image and its own play button
 * over the player until playback starts. Construction inflates view_video, wires the fullscreen
 * and completion callbacks, and hooks up the cover play button. Callers then call initPlayer to
 * set the URL and cover before using autoPlay, onPause or onResume. The clickBtn and autoPlay
 * flags are shared by the button handler, the player callbacks and autoPlay, and they decide
 * whether the cover is shown or hidden.
 */
package com.mq.kiddo.partner.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.GlideImageLoader
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 *@description : 自定义视频播放器
 */
class KiddolVideoView : RelativeLayout {
    /**
     * Cover container laid over the player; it is hidden when playback starts and shown again when
     * playback ends in portrait.
     */
    private lateinit var mPreviewLayout: RelativeLayout
    private lateinit var mContext: Context
    private lateinit var mPreviewImage: ImageView
    private lateinit var mPlayButton: ImageView
    private lateinit var mVideoPlay: StandardGSYVideoPlayer

    /**
     * Set only by initPlayer; autoPlay() starts playback only when this is true.
     */
    private var autoPlay = false//false表示手动点击播放键时候播放
    private var clickBtn = false //false表示因为系统播放结束到封面清空播放时播放走onComplete事件

    private lateinit var orientationUtils: OrientationUtils //视频旋转角度监听

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, null)
        initView()
        initListener()

    }

    private fun init(context: Context, attrs: AttributeSet?) {
        mContext = context
    }

    private fun initView() {
        // Inflated without attaching, so the view is added explicitly at the end of initView,
        // after its children and callbacks are set up.
        val view = LayoutInflater.from(context).inflate(R.layout.view_video, this, false)
        mPreviewLayout = view.findViewById(R.id.rl_video_preview)
        mPreviewImage = view.findViewById(R.id.iv_preview)
        mPlayButton = view.findViewById(R.id.iv_video_play)
        mVideoPlay = view.findViewById(R.id.video_player)
        mVideoPlay.setAutoFullWithSize(false)
        // Casting the context to Activity means this view must be built with an Activity context;
        // any other context throws ClassCastException here.
        orientationUtils = OrientationUtils((mContext as Activity), mVideoPlay)
        orientationUtils.isEnable = false
        orientationUtils.setRotateWithSystem(false)




        //设置全屏按键功能
        mVideoPlay.fullscreenButton.setOnClickListener {
            orientationUtils.resolveByClick()
            mVideoPlay.startWindowFullscreen(context, false, true)
        }
        mVideoPlay.setVideoAllCallBack(object : GSYSampleCallBack() {
            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                orientationUtils.backToProtVideo()
            }

            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                super.onAutoComplete(url, *objects)
                // In landscape (isLand == 1) the cover stays hidden; otherwise it is shown again
                // and clickBtn is cleared.
                if (orientationUtils.isLand == 1) {

                } else {
                    mPreviewLayout.visibility = VISIBLE
                    clickBtn = false
                }
            }

            override fun onComplete(url: String?, vararg objects: Any?) {
                super.onComplete(url, *objects)
                // Hides the cover if clickBtn is true and shows it otherwise; clickBtn is cleared
                // afterwards in both cases.
                when (clickBtn) {
                    true -> {//点击播放键后，隐藏封面
                        mPreviewLayout.visibility = GONE
                        clickBtn = false
                    }
                    false -> {//普通状态下，展示封面
                        mPreviewLayout.visibility = VISIBLE
                    }
                }
                clickBtn = false
            }


        })

        //隐藏返回按键
        mVideoPlay.backButton.visibility = GONE
        this.addView(view)

    }


    private fun initListener() {

        // The cover is hidden before startPlayLogic so the player surface shows. clickBtn is true
        // only while startPlayLogic runs, so only callbacks fired synchronously inside it see it
        // set.
        mPlayButton.setOnClickListener {
            clickBtn = true
            mPreviewLayout.visibility = GONE
            mVideoPlay.startPlayLogic()
            clickBtn = false
        }
    }

    /**
     * 初始化播放器
     * @param playUrl
     * @param previewImg
     */
    fun initPlayer(
        context: Context, playUrl: String, previewImg: String,autoPlay:Boolean) {
        // The true argument asks GSY to cache the stream while playing; the title is left empty.
        mVideoPlay.setUp(playUrl, true, "")
        mVideoPlay.initUIState()
        this.autoPlay=autoPlay
        mPreviewLayout.visibility = VISIBLE
        // Cover source: previewImg when it is non-empty. When it is empty and playUrl is not, a
        // frame is loaded from the video URL itself. When both are empty, nothing is loaded.
        if (previewImg.isEmpty()) {
            if (playUrl.isNotEmpty()) {
                GlideImageLoader.loadCoverNoErrorPic(context, playUrl, mPreviewImage)
            }
        } else {
            GlideImageLoader.loadCoverNoErrorPic(context, previewImg, mPreviewImage)
        }
        // With no URL, both the cover play button and the player's own start button are hidden, so
        // the user cannot start playback.
        if (playUrl.isEmpty()){
            mPlayButton.visibility = GONE
            mVideoPlay.startButton.visibility = GONE
        }


    }

    /**
     * 自动播放
     */
    fun autoPlay() {
        if (autoPlay) {
            // Skipping when already playing keeps repeated autoPlay calls from restarting the
            // video.
            if (!mVideoPlay.isInPlayingState) {
                mPreviewLayout.visibility = GONE
                //静音
                GSYVideoManager.instance().setNeedMute(true)
                mVideoPlay.startPlayLogic()
            }
        }
    }

    /**
     * 是否可以自动播放
     * @return
     */
    fun canAutoPlay() = autoPlay
    /**
     * 暂停播放
     */
    fun onPause() {
        mVideoPlay.onVideoPause()
    }

    fun onResume() {
        mVideoPlay.onVideoResume()
    }

}
