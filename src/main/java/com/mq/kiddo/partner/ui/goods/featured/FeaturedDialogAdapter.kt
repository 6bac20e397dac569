/*
 * Binds each good in the dialog's list to a row showing its first image, its name and a price with
 * a smaller currency sign. The stored price is divided by 100 before it goes to TextFormat. Taps
 * on the cover or the title both report the row's good through onSkuClickListener.
 */
package com.mq.kiddo.partner.ui.goods.featured

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat

class FeaturedDialogAdapter(items: List<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_dialog_featured, items.toMutableList()) {

    interface OnSkuClickListener {
        fun onGoodsDetailClick(goods: GoodsEntity)
    }

    var onSkuClickListener: OnSkuClickListener? = null

    override fun convert(holder: BaseViewHolder, goods: GoodsEntity) {
        // Expects at least one entry in resourceDTOS, since only index 0 is read.
        GlideImageLoader.displayCenterRoundCornerImage(context, goods.resourceDTOS[0].path, 3, holder.getView(R.id.iv_goods_cover))
        holder.setText(R.id.tv_goods_title, goods.itemName)
        // The member price is used when it is positive; zero or below falls back to the retail
        // price. For example, a memberPrice of 1990 becomes 19.9 before formatting.
        val price = if (goods.memberPrice > 0) {
            TextFormat.formatDoubleTwoDecimal(java.lang.Double.valueOf(goods.memberPrice) / 100)
        } else {
            TextFormat.formatDoubleTwoDecimal(java.lang.Double.valueOf(goods.retailPrice) / 100)
        }
        val tv = holder.getView<TextView>(R.id.tv_goods_price)
        // A recycled TextView may still hold the previous row's text, and append would add to it,
        // so the text is cleared first.
        tv.text = ""
        tv.append(LightSpanString.getTextSizeString("￥", 12f))
        tv.append(price)

        // The cover and the title report the same good, so either one opens the same detail.
        holder.getView<ImageView>(R.id.iv_goods_cover).setOnClickListener { v ->
            if (onSkuClickListener != null) {
                onSkuClickListener?.onGoodsDetailClick(goods)
            }
        }
        holder.getView<TextView>(R.id.tv_goods_title).setOnClickListener { v ->
            if (onSkuClickListener != null) {
                onSkuClickListener?.onGoodsDetailClick(goods)
            }
        }

    }
}
