/*
 * View holder for a ranking banner item; it keeps the iv_src image view looked up once.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.mq.kiddo.partner.R

class RankingBannerHolder(view: View):RecyclerView.ViewHolder(view) {

    var ivSrc: ImageView = itemView.findViewById(R.id.iv_src);

}
