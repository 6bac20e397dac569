/*
 * Binds GoodsEntity items to item_goods_newly cards for the new-goods section and forwards card
 * taps to an optional listener. Each bind picks a cover URL, sets the title and the new-tag
 * visibility, and rebuilds the price text from scratch. Taps do nothing while
 * onNewlyGoodsDetailClickListener is null.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat

class GoodsNewlyAdapter(data: MutableList<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_goods_newly, data),
    LoadMoreModule {
    /**
     * 新品专区-item-监听器
     */
    var onNewlyGoodsDetailClickListener:OnNewlyGoodsDetailClickListener?=null
    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        // An empty resource list yields an empty URL, which goes to the loader together with the
        // bg_default_goods fallback drawable instead of indexing into the list.
        val resourceUrl = if(item.resourceDTOS.size>0){ item.resourceDTOS[0].path}else{""}
        GlideImageLoader.displayCenterRoundCornerImage( context,resourceUrl,4,R.drawable.bg_default_goods,holder.getView<ImageView>(R.id.img))
        holder.setText(R.id.tv_title,item.itemName)
        holder.setVisible(R.id.iv_tag,item.isNew)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        // The member price is shown only when the current user is a member and memberPrice is
        // positive; otherwise the retail price is used. The text is cleared before appending
        // because appending to a recycled TextView would add to the previous row's price.
        if(KiddolApp.isMemberUser()&&item.memberPrice>0){
            tvPrice.text=""
            tvPrice.append(LightSpanString.getTextSizeString("￥",13F))
            tvPrice.append(TextFormat.formatDoubleMaxTwoDecimal(item.memberPrice/100))
        }else{
            tvPrice.text=""
            tvPrice.append(LightSpanString.getTextSizeString("￥",13F))
            tvPrice.append(TextFormat.formatDoubleMaxTwoDecimal(item.retailPrice /100))
        }
        holder.getView<ConstraintLayout>(R.id.layout_newly).setOnClickListener{
            onNewlyGoodsDetailClickListener?.onNewlyGoodsDetailClick(item)
        }
    }
    /**
     * 新品专区-商品监听器
     */
    interface OnNewlyGoodsDetailClickListener {
        fun onNewlyGoodsDetailClick(item:GoodsEntity)
    }
}
