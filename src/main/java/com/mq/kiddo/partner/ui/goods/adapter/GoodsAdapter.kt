/*
 * Binds each GoodsEntity to an item_goods_list row in a load-more list. convert fills in the
 * title, a struck-through marked price, the shown price, the sold count, a presale tag, the cover
 * image and an optional tag image. It reads only the item and writes only the views of the holder
 * it is given. Prices are held in hundredths and divided by 100 before formatting. The price,
 * presale tag and tag image visibilities are set in both branches, so recycled rows don't keep a
 * previous item's state there.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.widget.ImageTextView

class GoodsAdapter(data: MutableList<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_goods_list, data),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        holder.setText(R.id.tv_title, item.itemName)
        if (item.isNew) {
            holder.getView<ImageTextView>(R.id.tv_title).insertDrawable(R.drawable.ic_newly_tab)
        }
        val mPrice = holder.getView<TextView>(R.id.tv_price_pre)
        // OR-ing the strike-through flag into the existing flags keeps the other paint flags, and
        // repeating it on a recycled view changes nothing.
        mPrice.paintFlags =  mPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if("1" == item.isMarkPrice){
            mPrice.visibility = View.VISIBLE
        }else{
            mPrice.visibility = View.GONE
        }
        holder.setText(
            R.id.tv_price_pre,
            "￥" + TextFormat.formatDoubleTwoDecimal(item.markPrice / 100.00)
        )
        //有会员价
        if(item.memberPrice>0){
            // A positive member price wins, and zero or below falls back to retail; for example,
            // memberPrice 0 and retailPrice 2990 sends 29.9 to formatDoubleTwoDecimal after the ￥
            // sign.
            holder.setText(
                R.id.tv_price_real,
                "￥" + TextFormat.formatDoubleTwoDecimal(item.memberPrice / 100.00)
            )
        }else{
            holder.setText(
                R.id.tv_price_real,
                "￥" + TextFormat.formatDoubleTwoDecimal(item.retailPrice / 100.00)
            )
        }
        // The shown count is sales plus virtuaSales, grouped in parentheses so the two are
        // combined before being joined into the text; for example, 10 and 5 give 已售15件.
        holder.setText(R.id.tv_saled, "已售" + (item.sales + item.virtuaSales) + "件")
        holder.getView<TextView>(R.id.tv_tag_preorder).visibility =
            if ("1" == item.isPresale) View.VISIBLE else View.GONE
        val resourceUrl = item.resourceDTOS[0].path
        if (resourceUrl.isNotEmpty()) {
            GlideImageLoader.displayImageRoundTop(
                context,
                resourceUrl,
                holder.getView(R.id.img),
                6
            )
        }
        if(!TextUtils.isEmpty(item.tagUrl)){
            GlideImageLoader.displayImageRoundCorner(context, item.tagUrl,
                holder.getView(R.id.iv_tag), 6,
                true, false,
                false, true)
            holder.getView<ImageView>(R.id.iv_tag).visibility= View.VISIBLE
        }else{
            holder.getView<ImageView>(R.id.iv_tag).visibility= View.GONE
        }
    }

}
