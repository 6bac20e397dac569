/*
 * Supplies youth Banner pages for the sales ranking section, inflating banner_item_rangking into a
 * RankingBannerHolder and loading each BannerEntity picture into ivSrc.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.youth.banner.adapter.BannerAdapter

/**
 * 商品分类-销量排行-Banner
 */
class GoodsRankingBannerAdapter(private  val  mContext: Context, mDatas: List<BannerEntity>) :
    BannerAdapter<BannerEntity, RankingBannerHolder>(mDatas) {
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RankingBannerHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.banner_item_rangking, parent, false)
        return RankingBannerHolder(view)
    }

    override fun onBindView(holder: RankingBannerHolder, data: BannerEntity, position: Int, size: Int) {
        // Unlike the new-goods banner, the picture loads without a corner radius, with
        // bg_default_theme passed as the fallback drawable.
        GlideImageLoader.displayImage(mContext,data.pictureUrl,holder.ivSrc,R.drawable.bg_default_theme)

    }
}
