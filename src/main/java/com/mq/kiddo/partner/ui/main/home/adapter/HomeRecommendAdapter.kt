/*
 * Binds each HomeRecommendEntity to an item_home_recommend row. The row has an image that reports
 * the entity's type and typeValue when tapped, and below it a horizontal list of the entity's
 * goods, drawn by a new HomeGoodsAdapter on every bind.
 */
package com.mq.kiddo.partner.ui.main.home.adapter

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.HomeRecommendEntity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.GlideImageLoader

class HomeRecommendAdapter : BaseQuickAdapter<HomeRecommendEntity, BaseViewHolder>(R.layout.item_home_recommend) {

    /**
     * This listener is handed to each nested HomeGoodsAdapter at bind time, so it must be set
     * before rows bind. Rows bound earlier keep a null listener.
     */
    var onHomeGoodItemClickListener: OnHomeGoodItemClickListener? = null

    override fun convert(holder: BaseViewHolder, item: HomeRecommendEntity) {
        GlideImageLoader.displayCenterRoundCornerImage(context, item.recommendUrl, AppUtils.dp2px(context, 15F), holder.getView(R.id.iv_recommend))
        holder.getView<ImageView>(R.id.iv_recommend).setOnClickListener {
            onHomeGoodItemClickListener?.onHomeRecommendItemClick(item.type, item.typeValue)
        }

        val recyclerView = holder.getView<RecyclerView>(R.id.rv_recommend_goods)
        // A null or empty goods list hides the inner list entirely.
        if (item.itemDTOS != null && item.itemDTOS.size > 0) {
            recyclerView.visibility = View.VISIBLE
            // The inner list reports that it cannot scroll vertically, so it scrolls only
            // sideways.
            recyclerView.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            recyclerView.adapter = HomeGoodsAdapter(item.itemDTOS, onHomeGoodItemClickListener)
        } else {
            recyclerView.visibility = View.GONE
        }
    }

}
