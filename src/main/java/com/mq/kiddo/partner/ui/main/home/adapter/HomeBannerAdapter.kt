/*
 * Feeds BannerEntity items to the banner library. Each page inflates adapter_item_banner into a
 * HomeBannerHolder and loads the entry's pictureUrl into that holder's image view.
 */
package com.mq.kiddo.partner.ui.main.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(private val mContext: Context, mDatas: List<BannerEntity>) : BannerAdapter<BannerEntity, HomeBannerHolder>(mDatas) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): HomeBannerHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_item_banner, parent, false)
        return HomeBannerHolder(view)
    }

    override fun onBindView(holder: HomeBannerHolder, data: BannerEntity, position: Int, size: Int) {
        // The corner radius is 6dp converted to pixels for this context, so the corners scale with
        // screen density.
        GlideImageLoader.displayCenterRoundCornerImage(mContext, data.pictureUrl, AppUtils.dp2px(mContext, 6f), holder.ivSrc)
    }
}
