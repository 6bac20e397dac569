/*
 * Feeds SubData entries into a banner: onCreateHolder inflates one image page per item, onBindView
 * loads each entry's url into that page, and updateData swaps the whole list before redrawing.
 */
package com.mq.kiddo.partner.ui.main.home

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.SubData
import com.youth.banner.adapter.BannerAdapter

class TopBannerAdapter : BannerAdapter<SubData, TopBannerHolder> {
    private val mContext: Context

    constructor(mContext: Context, mDatas: MutableList<SubData>) : super(mDatas) {
        this.mContext = mContext
    }

    fun updateData(data: MutableList<SubData>?) {
        // Requires non-null data; the adapter's list is emptied and refilled in place rather than
        // replaced, then every page is redrawn.
        mDatas.clear()
        mDatas.addAll(data!!)
        notifyDataSetChanged()
    }

    override fun onBindView(holder: TopBannerHolder, data: SubData, position: Int, size: Int) {
        GlideImageLoader.displayImage(mContext, data.url, holder.ivSrc)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): TopBannerHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.adapter_item_banner, parent, false)
        return TopBannerHolder(view)
    }
}
