/*
 * Holds the single image view of an adapter_item_banner page, looked up once when the holder is
 * built.
 */
package com.mq.kiddo.partner.ui.main.home.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mq.kiddo.partner.R

class HomeBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
    var ivSrc: ImageView

    init {
        ivSrc = itemView.findViewById(R.id.iv_src)
    }

}
