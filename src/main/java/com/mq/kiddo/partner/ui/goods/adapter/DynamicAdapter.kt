/*
 * Binds goods entries to item_home rows in a list that supports load-more. Each row shows the
 * title with an optional new badge, an optional struck-through mark price, the selling price, a
 * sales count, the first resource image and an optional tag logo. Every price field is divided by
 * 100 before formatting.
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
import com.mq.kiddo.partner.widget.RadiusImageView

class DynamicAdapter(data: MutableList<GoodsEntity>) :
    BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_home, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        holder.setText(R.id.tv_goods_title, item.itemName)
        // The badge drawable is added to the title only when the item is marked new.
        if (item.isNew) {
            holder.getView<ImageTextView>(R.id.tv_goods_title).insertDrawable(
                R.drawable.ic_newly_tab
            )
        }
        // OR adds the strike-through flag and keeps the other flags; doing it again on a recycled
        // view changes nothing.
        holder.getView<TextView>(R.id.tv_price_original).paintFlags =
            holder.getView<TextView>(R.id.tv_price_original).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // isMarkPrice decides whether the line shows. markPriceRadio decides whether it has text,
        // so the line can be visible but empty.
        if (item.isMarkPrice == "1") {
            holder.getView<TextView>(R.id.tv_price_original).visibility = View.VISIBLE
            if ("1" == item.markPriceRadio) {
                holder.setText(
                    R.id.tv_price_original,
                    "￥" + TextFormat.formatDoubleTwoDecimal(item.markPrice / 100.0)
                );
            } else {
                holder.setText(R.id.tv_price_original, "");
            }
        } else {
            holder.getView<TextView>(R.id.tv_price_original).visibility = View.GONE
        }
        // memberPrice is used only when positive; zero or a negative value falls back to
        // retailPrice.
        if (item.memberPrice > 0) {
            holder.setText(
                R.id.tv_price_saled,
                "￥" + TextFormat.formatDoubleTwoDecimal(item.memberPrice / 100.0)
            )
        } else {
            holder.setText(
                R.id.tv_price_saled,
                "￥" + TextFormat.formatDoubleTwoDecimal(item.retailPrice / 100.0)
            )
        }
        // The label shows the sum of real and virtual sales, so 10 and 5 show as 15.
        holder.setText(R.id.tv_saled, "已售" + (item.sales + item.virtuaSales) + "件")
        // With no resources or an empty path, the image is cleared so the recycled view shows
        // nothing from another item.
        val path = item.resourceDTOS.firstOrNull()?.path
        if (!path.isNullOrEmpty()) {
            GlideImageLoader.displayImage(context, path, holder.getView<ImageView>(R.id.img))
        } else {
            holder.getView<ImageView>(R.id.img).setImageDrawable(null)
        }
        // TextUtils.isEmpty treats null and "" the same way, so the logo is hidden in both cases.
        if (!TextUtils.isEmpty(item.tagUrl)) {
            GlideImageLoader.displayImage(
                context,
                item.tagUrl,
                holder.getView<ImageView>(R.id.img_logo)
            )
            holder.getView<RadiusImageView>(R.id.img_logo).visibility = View.VISIBLE
        } else {
            holder.getView<RadiusImageView>(R.id.img_logo).visibility = View.GONE
        }
    }
}
