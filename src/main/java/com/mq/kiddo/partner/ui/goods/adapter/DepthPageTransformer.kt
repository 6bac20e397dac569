/*
 * Animates ViewPager2 pages by their offset. A page between -1 and 0 narrows horizontally as it
 * moves left. A page between 0 and 1 fades, and a translation against its scroll holds it in
 * place. Pages more than one page away are hidden.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class DepthPageTransformer : ViewPager2.PageTransformer {

    private val MIN_SCALE = 0.75f

    override fun transformPage(view: View, position: Float) {
        when {
            position < -1 -> { // [-Infinity,-1)
                view.alpha = 0f
            }
            position <= 0 -> { // [-1,0]
                view.alpha = 1f
                view.translationX = 0f
                // The page narrows toward the left: at -0.25 scaleX is 0.75.
                view.scaleX = 1f + position
                view.scaleY = 1f
            }
            position <= 1 -> { // (0,1]
                val alpha = Math.abs(position)
                // The fade is linear: at 0.3 the page has alpha 0.7.
                view.alpha = 1 - position
                view.pivotY = view.height * 0.5f
                // This cancels the pager's own slide, so the incoming page fades in place instead
                // of moving.
                view.translationX = view.width * -position
                view.scaleX = 1f
                view.scaleY = 1f
            }
            else -> { // (1,+Infinity]
                view.alpha = 0f
            }
        }
    }


}
