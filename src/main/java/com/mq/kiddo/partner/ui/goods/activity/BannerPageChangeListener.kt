/*
 * Drives the product image banner on the goods detail screen. Each scroll moves the sliding
 * indicator, and on the last image it watches how far the user drags toward the next page. A drag
 * past 35% of a page arms a jump and turns the adapter's arrow from 0 to 180 degrees; easing back
 * below that turns it from 180 to 360 and disarms the jump. Two flags take turns, and the end of
 * each animation re-arms the other, so each rotation runs once per crossing. When the pager starts
 * settling on the last page with the jump armed, it opens the goods list for the product's
 * category and then posts a reset back to the last image.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.ui.goods.adapter.BannerImageAdapter
import com.mq.kiddo.partner.widget.SlidingIndicator

class BannerPageChangeListener(
    private val activity: GoodsDetailActivity,
    private val data: List<String>,
    private val imageAdapter: BannerImageAdapter
) : ViewPager.OnPageChangeListener {
    /**
     * Set by page selection and read when the scroll state changes, to tell whether settling
     * happens on the last image.
     */
    var currPosition: Int = 0
    /**
     * Set only when the downward rotation finishes, so the return rotation cannot start while the
     * first is still running.
     */
    var isObjAnmatitor2: Boolean = false
    /**
     * True while the drag offset on the last image is above 0.35, and read when the finger is
     * released.
     */
    var canJump: Boolean = false
    var canLeft: Boolean = true
    /**
     * Starts true so that the first drag past the threshold can animate.
     */
    var isObjAnmatitor : Boolean= true

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val slideIndicator =
            activity.findViewById<View>(R.id.slide_indicator) as SlidingIndicator
        slideIndicator.setViewLayoutParams(position, positionOffset)

        // Example with 4 images: position 3 with offset 0.5 arms the jump, while offset 0.2
        // disarms it.
        if (position == data.size - 1) {//是最后一张,动画和跳转处理
            if (positionOffset > 0.35) {
                canJump = true
                if (imageAdapter.arrowImage != null && imageAdapter.slideText != null) {
                    // The flag is cleared before the animation starts, so the many scroll
                    // callbacks above 0.35 start only one rotation.
                    if(isObjAnmatitor){
                        isObjAnmatitor = false
                        //设置向下的图标
                        val objectAnimator: ObjectAnimator =
                            ObjectAnimator.ofFloat(
                                imageAdapter.arrowImage,
                                "rotation",
                                0f,
                                180f
                            )
                        objectAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                imageAdapter.slideText!!.setText("滑动查看更多精选单品")
                                isObjAnmatitor2 = true
                            }
                        })
                        objectAnimator.setDuration(500).start()
                    }
                }
            } else if (positionOffset <= 0.35 && positionOffset > 0) {
                canJump = false
                if (imageAdapter.arrowImage != null && imageAdapter.slideText != null) {
                    if(isObjAnmatitor2){
                        isObjAnmatitor2 = false
                        //设置向上的图标
                        val objectAnimator: ObjectAnimator =
                            ObjectAnimator.ofFloat(
                                imageAdapter.arrowImage,
                                "rotation",
                                180f,
                                360f
                            )
                        objectAnimator.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                imageAdapter.slideText!!.setText("滑动查看更多精选单品")
                                isObjAnmatitor = true
                            }
                        })
                        objectAnimator.setDuration(500).start()
                    }
                }
            }
            // Cleared whenever the last image is the scroll position, whatever the offset, and set
            // again as soon as another image is.
            canLeft = false
        } else {
            canLeft = true
        }
    }
    override fun onPageSelected(position: Int) {
        currPosition = position
        // The first page always hides the featured button; later pages show it only while the
        // featured layout is visible.
        if (position >= 1) {
            val layoutShop =
                activity.findViewById<View>(R.id.layout_featured) as LinearLayout
            if (layoutShop.visibility == View.VISIBLE) {
                (activity.findViewById<View>(R.id.btn_featured) as TextView).visibility =
                    View.VISIBLE
            } else {
                (activity.findViewById<View>(R.id.btn_featured) as TextView).visibility = View.GONE
            }
        } else {
            (activity.findViewById<View>(R.id.btn_featured) as TextView).visibility = View.GONE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Both checks must pass: the selected page must be the last one and the latest scroll must
        // have reported it.
        if (currPosition == data.size - 1 && !canLeft) {
            // Settling starts when the finger is lifted, so the jump fires on release and not
            // while dragging.
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                //接触发现跳转
                if (canJump) {
                    val intent =
                        Intent(
                            activity, GoodsListActivity::class.java
                        )
                    // The double-bang throws if the product detail has not been loaded yet.
                    intent.putExtra("categoryIdOrList", activity.mGoodsDetail!!.categoryId)
                    intent.putExtra("title", "商品列表")
                    activity.startActivity(
                        intent
                    )
                }
                // Posting runs the reset after this callback returns, which pulls the pager back
                // to the last image instead of leaving it where it was settling.
                val handler = Handler()
                val runnable = Runnable {
                    val viewPaperTop =
                        activity.findViewById<View>(R.id.view_pager) as ViewPager
                    viewPaperTop.currentItem = data.size - 1
                }
                handler.post(runnable)
            }
        }
    }
}
