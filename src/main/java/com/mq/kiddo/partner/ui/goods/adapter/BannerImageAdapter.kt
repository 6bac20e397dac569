/*
 * Shows a list of media URLs as swipeable pages, followed by one extra page that uses a different
 * layout. Each media page shows a video cover with a play icon, or just the image. Tapping a media
 * page opens GoodsBannerDetailActivity with the whole list and that page's index. When the extra
 * page is created, its text and image views are stored in slideText and arrowImage, so callers can
 * reach them only after the pager has built that page.
 */
package com.mq.kiddo.partner.ui.goods.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.ui.goods.activity.GoodsBannerDetailActivity
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.isVideo

class BannerImageAdapter(
    context: Context,
    data: ArrayList<String>
) : PagerAdapter() {
    /**
     * This is the caller's ArrayList itself, so later changes to it show up here; the pager still
     * needs a notify call to rebuild its pages.
     */
    val list = data
    val mContext: Context = context
    /**
     * Null until the extra page is built, and replaced each time that page is built again.
     */
    var slideText: TextView? = null
    var arrowImage: ImageView? = null

    // One extra page at the end for the "more" slide
    override fun getCount(): Int = list.size + 1

    /**
     * instantiateItem returns the page View itself as the key, so a plain equality check matches a
     * page to its key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // With 3 URLs, getCount is 4: positions 0–2 are media pages and position 3 is the extra
        // page.
        return if (position < list.size) {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.item_goods_detail_banner, container, false)
            val ivBanner: ImageView = view.findViewById(R.id.iv_banner)
            val ivPlay: ImageView = view.findViewById(R.id.iv_play)
            if(list[position].isVideo()){
                GlideImageLoader.loadCover(mContext, list[position], ivBanner)
                ivPlay.visibility = View.VISIBLE
            } else {
                GlideImageLoader.displayImage(mContext, list[position], ivBanner)
                ivPlay.visibility = View.GONE
            }

            view.setOnClickListener {
                // The full list and the index let the detail screen open on the same item.
                GoodsBannerDetailActivity.open(mContext, list, position)
            }
            // The page has to be added to the container before it is returned, or the pager shows
            // nothing for it.
            container.addView(view)
            view
        } else {
            val view = LayoutInflater.from(container.context)
                .inflate(R.layout.layout_more_view, container, false)
            slideText = view.findViewById<View>(R.id.tv) as TextView
            arrowImage = view.findViewById<View>(R.id.iv) as ImageView
            container.addView(view)
            view
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem returns a View on both branches.
        container.removeView(`object` as View)
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5, which truncates to 28.
     */
    fun dip2px(dipValue: Float): Int {
        val scale = mContext.resources.displayMetrics.density
        return (dipValue * scale + 0.5f).toInt()
    }
}
