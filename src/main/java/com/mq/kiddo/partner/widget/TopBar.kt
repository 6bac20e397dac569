/*
 * Toolbar layout that inflates top_bar into itself and forwards taps on its back, share and cart
 * views to the one ClickListener registered through onClick. Until a listener is set, taps do
 * nothing. Callers can also set the title text and show or hide the share icon.
 */
package com.mq.kiddo.partner.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.mq.kiddo.partner.R

class TopBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null until onClick is called; each click lambda reads it at tap time, so a listener set
     * after construction still receives taps.
     */
    private var onClickListener: ClickListener? = null

    var showCart = false

    var showShare = false

    var bg = ""

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        addView(LayoutInflater.from(context).inflate(R.layout.top_bar, this, false))

        // The cart icon reports through onAdd rather than a cart-named callback.
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { onClickListener?.onBack() }
        findViewById<ImageView>(R.id.img_share).setOnClickListener { onClickListener?.onShare() }
        findViewById<ImageView>(R.id.img_cart).setOnClickListener { onClickListener?.onAdd() }


    }


    fun setting(showCart: Boolean, showShare: Boolean) {
        showCartOrShare(showCart, showShare)
    }

    private fun showCartOrShare(showCart: Boolean, showShare: Boolean) {
        // INVISIBLE hides the share icon but keeps its layout space, unlike GONE.
        if (showShare) {
            findViewById<ImageView>(R.id.img_share).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.img_share).visibility = View.INVISIBLE
        }
    }


    /**
     * Replaces any earlier listener, so only one receiver gets taps at a time.
     */
    fun onClick(listener: ClickListener) {
        onClickListener = listener
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).text = title
    }

    fun setCusBg(color: String) {
    }


    interface ClickListener {
        fun onBack()

        fun onShare()

        fun onAdd()
    }
}
