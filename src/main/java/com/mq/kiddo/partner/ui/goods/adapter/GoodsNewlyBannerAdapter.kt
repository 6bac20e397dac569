/*
 * Supplies youth Banner pages for the new-goods section, inflating banner_item_newly into a
 * HomeBannerHolder and loading each BannerEntity picture into ivSrc.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.youth.banner.adapter.BannerAdapter

/**
 * 商品分类-新品专区-Banner
 */
class GoodsNewlyBannerAdapter(private  val  mContext: Context, mDatas: List<BannerEntity>) :
    BannerAdapter<BannerEntity, HomeBannerHolder>(mDatas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): HomeBannerHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.banner_item_newly, parent, false)
        return HomeBannerHolder(view)
    }

    override fun onBindView(holder: HomeBannerHolder, data: BannerEntity, position: Int, size: Int) {
        // The corner radius is converted from 4dp to pixels here, unlike the list adapters, which
        // pass 4 directly; bg_default_theme is the fallback drawable.
        GlideImageLoader.displayCenterRoundCornerImage(mContext,data.pictureUrl,AppUtils.dp2px(mContext,4F),R.drawable.bg_default_theme,holder.ivSrc)
    }
}
