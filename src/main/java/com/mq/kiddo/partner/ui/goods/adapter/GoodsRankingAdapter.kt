/*
 * Binds GoodsEntity items to item_goods_ranking rows of a sales ranking list, where a row's look
 * depends on its adapter position. convert colours the rank labels by position, writes a two-digit
 * rank number, loads the first resource as the cover and builds the price the same way the
 * new-goods adapter does. Taps on a row are forwarded with the item to
 * onRankGoodsDetailClickListener, which stays null and ignores taps until a caller assigns it.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat

class GoodsRankingAdapter(data: MutableList<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_goods_ranking, data),
    LoadMoreModule {
    /**
     * 排行榜-item-监听器
     */
    var onRankGoodsDetailClickListener: OnRankGoodsDetailClickListener?=null

    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        // Rank colour comes from layoutPosition: 0 gets color_orange_100, 1 gets color_8F, 2 gets
        // color_orange_200 and every later row gets color_40. Each branch sets both tv_rank and
        // tv_rank_num, so a holder recycled from a top-three row is reset to the default colour.
        when (holder.layoutPosition) {
            0 -> {
                holder.setTextColor(
                    R.id.tv_rank,
                    ContextCompat.getColor(context, R.color.color_orange_100)
                )
                holder.setTextColor(
                    R.id.tv_rank_num,
                    ContextCompat.getColor(context, R.color.color_orange_100)
                )
            }

            1 -> {
                holder.setTextColor(
                    R.id.tv_rank,
                    ContextCompat.getColor(context, R.color.color_8F)
                )
                holder.setTextColor(
                    R.id.tv_rank_num,
                    ContextCompat.getColor(context, R.color.color_8F)
                )
            }

            2 -> {
                holder.setTextColor(
                    R.id.tv_rank,
                    ContextCompat.getColor(context, R.color.color_orange_200)
                )
                holder.setTextColor(
                    R.id.tv_rank_num,
                    ContextCompat.getColor(context, R.color.color_orange_200)
                )
            }

            else -> {
                holder.setTextColor(
                    R.id.tv_rank,
                    ContextCompat.getColor(context, R.color.color_40)
                )
                holder.setTextColor(
                    R.id.tv_rank_num,
                    ContextCompat.getColor(context, R.color.color_40)
                )
            }
        }
        // Rank numbers are one-based and zero-padded to two digits: position 0 shows 01 and
        // position 11 shows 12, while position 99 shows 100 because %02d only sets a minimum
        // width.
        holder.setText(R.id.tv_rank_num, String.format("%02d", holder.layoutPosition + 1))
        val resourceUrl =
            if (item.resourceDTOS.size > 0) {
                item.resourceDTOS[0].path
            } else {
                ""
            }
        GlideImageLoader.displayCenterRoundCornerImage(
            context, resourceUrl, 4, R.drawable.bg_default_theme, holder.getView<ImageView>(R.id.img))
        holder.setText(R.id.tv_title, item.itemName)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        // Members with a positive memberPrice see that price and everyone else sees retailPrice.
        // Clearing the text before appending the 11F-sized ￥ and the number keeps a recycled row
        // from stacking prices.
        if (KiddolApp.isMemberUser() && item.memberPrice > 0) {
            tvPrice.text = ""
            tvPrice.append(LightSpanString.getTextSizeString("￥", 11F))
            tvPrice.append(TextFormat.formatDoubleMaxTwoDecimal(item.memberPrice / 100))
        } else {
            tvPrice.text = ""
            tvPrice.append(LightSpanString.getTextSizeString("￥", 11F))
            tvPrice.append(TextFormat.formatDoubleMaxTwoDecimal(item.retailPrice / 100))
        }

        holder.getView<ConstraintLayout>(R.id.layout_ranking).setOnClickListener {
            onRankGoodsDetailClickListener?.onRankGoodsDetailClick(item)
        }
    }



    /**
     * 排行榜-商品监听器
     */
    interface OnRankGoodsDetailClickListener {
        fun onRankGoodsDetailClick(item: GoodsEntity)
    }
}
