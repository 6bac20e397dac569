/*
 * Binds one goods card per `GoodsEntity` in a `BaseQuickAdapter` list. For each row, `convert`
 * sets the outer margins from the row's position, then loads the first resource image. It also
 * fills in the name and a price prefixed with a smaller currency sign. It shows or hides a K line
 * based on the user's status. A click on the card is reported through the optional listener with
 * the goods id.
 */
package com.mq.kiddo.partner.ui.main.material

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat

class MaterialGoodsAdapter(data: MutableList<GoodsEntity>) : BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_material_goods, data) {

    /**
     * Callback for taps on a card. It receives only the item's id.
     */
    interface OnMaterialGoodsClickListener {
        fun onMaterialGoodsClick(goodsId: String)
    }

    /**
     * Stays null until the host sets it. While null, taps on a card do nothing.
     */
    var onMaterialGoodsClickListener: OnMaterialGoodsClickListener? = null

    override fun convert(holder: BaseViewHolder, item: GoodsEntity) {
        // The cast requires the row's layout params to be `RecyclerView.LayoutParams`. The margins
        // are changed on that object and then set back on the view.
        var layoutParams: RecyclerView.LayoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        // With three items, position 0 gets a 62dp left margin, position 1 gets 10dp left, and
        // position 2 gets 10dp left plus 12dp right. A single item gets 62dp left and no right
        // margin.
        if (data.size > 1) {
            when (holder.layoutPosition) {
                0 -> {
                    layoutParams.leftMargin = AppUtils.dp2px(context, 62f)
                    layoutParams.rightMargin = AppUtils.dp2px(context, 0f)
                }
                data.size - 1 -> {
                    layoutParams.leftMargin = AppUtils.dp2px(context, 10f)
                    layoutParams.rightMargin = AppUtils.dp2px(context, 12f)
                }
                else -> {
                    layoutParams.leftMargin = AppUtils.dp2px(context, 10f)
                    layoutParams.rightMargin = AppUtils.dp2px(context, 0f)
                }
            }
        } else {
            if (holder.layoutPosition == 0) {
                layoutParams.leftMargin = AppUtils.dp2px(context, 62f)
                layoutParams.rightMargin = AppUtils.dp2px(context, 0f)
            }
        }
        // Setting the params back makes the view lay out again with the new margins.
        holder.itemView.layoutParams = layoutParams

        // Only the first resource's path is used. With no resources, an empty path is passed to
        // the loader along with the default drawable.
        val picUrl = if (item.resourceDTOS.size > 0) item.resourceDTOS[0].path else ""

        GlideImageLoader.displayCenterRoundCornerImage(
            context,
            picUrl,
            6,
            R.drawable.ic_default_material,
            holder.getView(R.id.iv_goods_img)
        )

        holder.setText(R.id.tv_goods_name, item.itemName)

        // The member price is used only when the user is a member and that price is above zero. A
        // member whose item has a member price of 0 sees the retail price. Either value is divided
        // by 100 before formatting.
        val realPrice =
            if (KiddolApp.isMemberUser() && item.memberPrice > 0) TextFormat.formatDoubleMaxTwoDecimal(
                item.memberPrice / 100
            )
            else TextFormat.formatDoubleMaxTwoDecimal(
                item.retailPrice / 100
            )

        val priceView: TextView = holder.getView(R.id.tv_goods_price)
        // The price is cleared before appending, because reused holders would otherwise keep the
        // previous row's text.
        priceView.text = ""
        priceView.append(
            LightSpanString.getTextSizeString(
                "￥", 10f
            )
        )
        priceView.append(realPrice)

        val kView = holder.getView<TextView>(R.id.tv_goods_k)
        // The K line appears only for users for whom `isKaMember` is true and only when the
        // subsidy is above zero. It uses the same divide-by-100 formatting as the price.
        if (KiddolApp.isKaMember() && item.maxProfitSubsidizePrice > 0) {
            kView.visibility = View.VISIBLE
            kView.text = "最高可得K金" + TextFormat.formatDoubleMaxTwoDecimal(item.maxProfitSubsidizePrice / 100)
        } else {
            // The line is hidden and emptied so a reused holder does not show another item's
            // amount.
            kView.visibility = View.GONE
            kView.text = ""
        }

        holder.getView<LinearLayout>(R.id.layout_goods).setOnClickListener {
            onMaterialGoodsClickListener?.onMaterialGoodsClick(item.id)
        }
    }
}
