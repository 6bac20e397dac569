/*
 * Banner page holder that finds its image view once, when created, for TopBannerAdapter to fill.
 */
package com.mq.kiddo.partner.ui.main.home

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.mq.kiddo.partner.R

class TopBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
    var ivSrc: ImageView = itemView.findViewById(R.id.iv_src)
}
