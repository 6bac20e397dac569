/*
 * Binds a SubData entry to one cell of a transformerslayout grid, showing its title and loading
 * its url as a bitmap icon with Glide.
 */
package com.mq.kiddo.partner.ui.main.home.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.SubData
import com.zaaach.transformerslayout.holder.Holder

class NavAdapterViewHolder(itemView: View) : Holder<SubData?>(itemView) {

    private lateinit var icon: ImageView
    private lateinit var text: TextView

    override fun initView(itemView: View) {
        icon = itemView.findViewById(R.id.iv_menu_icon)
        text = itemView.findViewById(R.id.tv_menu_text)
    }

    override fun onBind(context: Context, list: List<SubData?>?, data: SubData?, position: Int) {
        // A null entry returns early, so the recycled cell keeps whatever it showed before.
        if (data == null) return
        text.text = data.title
        // DiskCacheStrategy.ALL keeps both the downloaded data and the transformed bitmap in the
        // disk cache.
        Glide.with(context).asBitmap().fitCenter()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .load(data.url)
            .into(icon)
    }
}
