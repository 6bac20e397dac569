/*
 * Banner adapter for SubData pages. Each page reuses the adapter_item_banner layout in a
 * TopBannerHolder and loads the entry's url, and updateData swaps the whole list in place.
 */
package com.mq.kiddo.partner.ui.main.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.SubData
import com.mq.kiddo.partner.util.GlideImageLoader
import com.youth.banner.adapter.BannerAdapter

class TopBannerAdapter(private val mContext: Context, mDatas: List<SubData?>?) : BannerAdapter<SubData?, TopBannerHolder>(mDatas) {

    /**
     * Replaces the contents of the list held by the superclass and redraws every page. Callers
     * must pass a non-null list, because the !! check runs after the clear.
     */
    fun updateData(data: List<SubData>?) {
        mDatas.clear()
        mDatas.addAll(data!!)
        notifyDataSetChanged()
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): TopBannerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_banner, parent, false)
        return TopBannerHolder(view)
    }

    override fun onBindView(holder: TopBannerHolder, data: SubData?, position: Int, size: Int) {
        GlideImageLoader.displayImage(mContext, data?.url, holder.ivSrc)
    }
}
