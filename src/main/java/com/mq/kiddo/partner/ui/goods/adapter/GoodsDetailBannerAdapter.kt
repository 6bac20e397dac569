/*
 * Feeds a youth Banner with string URLs for a goods detail page, rendering each one as either a
 * video cover with a play badge or a plain image. Clicks are reported through the optional
 * OnItemClickListener together with the whole data list, so the receiver gets both the position
 * and every URL.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.isVideo
import com.youth.banner.adapter.BannerAdapter

class GoodsDetailBannerAdapter(val context: Context, datas: List<String>) :
    BannerAdapter<String, GoodsDetailBannerAdapter.BannerViewHolder>(datas) {
    var onItemClickListener: OnItemClickListener? = null

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var image: ImageView = view.findViewById(R.id.iv_banner)
        var play: ImageView = view.findViewById(R.id.iv_play)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_goods_detail_banner, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindView(holder: BannerViewHolder, data: String, position: Int, size: Int) {
        // isVideo decides the rendering: videos get a cover frame through loadCover and a visible
        // play icon, while anything else loads as an image and hides the icon, so a reused holder
        // never keeps a stale badge.
        if(data.isVideo()){
            GlideImageLoader.loadCover(context, data, holder.image)
            holder.play.visibility= View.VISIBLE
        }else{
            GlideImageLoader.displayImage(context, data, holder.image)
            holder.play.visibility= View.GONE
        }
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(position, mDatas as ArrayList<String>)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, datas: ArrayList<String>)
    }


}
