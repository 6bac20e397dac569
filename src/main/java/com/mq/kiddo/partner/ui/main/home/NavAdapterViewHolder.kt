/*
 * Shows one SubData entry as an icon-and-label menu cell; initView must look up both views before
 * onBind, since the lateinit fields throw if read earlier, and onBind then sets the title and
 * loads the url image with Glide.
 */
package com.mq.kiddo.partner.ui.main.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.SubData
import com.zaaach.transformerslayout.holder.Holder

class NavAdapterViewHolder(itemView: View) : Holder<SubData>(itemView) {

    private lateinit var icon: ImageView
    private lateinit var text: TextView

    override fun initView(itemView: View) {
        icon = itemView.findViewById(R.id.iv_menu_icon)
        text = itemView.findViewById(R.id.tv_menu_text)
    }

    override fun onBind(
        context: Context,
        list: MutableList<SubData>?,
        data: SubData?,
        position: Int
    ) {
        // Skipping null data leaves a reused cell showing its previous content.
        if (data == null) return
        text.text = data.title
        Glide.with(context)
            .asBitmap()
            .fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(data.url)
            .into(icon)
    }
}
