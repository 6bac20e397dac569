/*
 * Binds each MaterialEntity into an item_material row of a list that supports load-more. Posts
 * whose articleType is "1" show their images, either as one ImageView or as a nested grid driven
 * by MaterialChildAdapter; any other type shows a GSYCoverVideo player. Every row then gets the
 * avatar, name, expandable text, a relative publish date, the favorite state and a horizontal
 * goods strip. Taps are never handled here: they are forwarded through the optional
 * OnMaterialClickListener that the host assigns. A payload of true refreshes only the favorite
 * icon, so a favorite toggle does not rebuild the video or the grids.
 */
package com.mq.kiddo.partner.ui.main.material

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.MaterialEntity
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.widget.ExpandLayout
import com.mq.kiddo.partner.widget.GSYCoverVideo
import com.mq.kiddo.partner.widget.GridItemDecoration
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

class MaterialAdapter(data: MutableList<MaterialEntity>) :
    BaseQuickAdapter<MaterialEntity, BaseViewHolder>(R.layout.item_material, data), LoadMoreModule {

    /**
     * Stays null until the host sets it, and each callback is a no-op until then. It is read when
     * a tap happens, so assigning it after binding still takes effect.
     */
    var onMaterialClickListener: OnMaterialClickListener? = null

    override fun convert(holder: BaseViewHolder, item: MaterialEntity, payloads: List<Any>) {
        // The favor icon is refreshed only when the first payload is Boolean true. Any other
        // payload changes nothing in this row.
        if (payloads.isNotEmpty() && payloads[0] == true) {
            holder.getView<ImageView>(R.id.iv_favor).isSelected = item.isFavor == "1"
        }
    }

    override fun convert(holder: BaseViewHolder, item: MaterialEntity) {
        val rvContent = holder.getView<RecyclerView>(R.id.rv_content)
        val ivContent = holder.getView<ImageView>(R.id.iv_content)
        val vdContent = holder.getView<GSYCoverVideo>(R.id.vd_content)
        // Assigned only in the video branch, before any video callback can run, and the callbacks
        // read whatever instance was set for this bind.
        lateinit var orientationUtils: OrientationUtils
        if (item.articleType == "1") {
            vdContent.visibility = View.GONE
            // Keeps every resource path in order, so the click and share callbacks get the whole
            // list, and grid positions index straight into it.
            val sources = ArrayList<String>()
            if (item.resourceDTOS.size > 0) {
                for (source in item.resourceDTOS) {
                    sources.add(source.path)
                }
            }
            // Exactly one resource shows the single ImageView. Zero or two or more resources use
            // the grid instead, and with zero the grid adapter simply has no items.
            if (item.resourceDTOS.size == 1) {
                rvContent.visibility = View.GONE
                ivContent.visibility = View.VISIBLE
                val imageUrl: String = if (item.resourceDTOS.size > 0) {
                    item.resourceDTOS[0].path
                } else {
                    ""
                }
                GlideImageLoader.displayImage(
                    context,
                    imageUrl,
                    R.drawable.ic_default_material,
                    ivContent
                )
                ivContent.setOnClickListener {
                    // Index 0, because this layout only ever holds the one image.
                    onMaterialClickListener?.onDetailClick(sources, 0)
                }
            } else {
                rvContent.visibility = View.VISIBLE
                ivContent.visibility = View.GONE

                // Four images form a 2×2 grid, and every other count uses three columns. For
                // example, five images lay out as a row of 3 and a row of 2.
                if (item.resourceDTOS.size == 4) {
                    rvContent.layoutManager = GridLayoutManager(context, 2)
                } else {
                    rvContent.layoutManager = GridLayoutManager(context, 3)
                }
                // Gives 4 dp of transparent spacing between cells in both directions, converted to
                // pixels for the current display.
                val itemDecoration = GridItemDecoration.Builder(context)
                    .setHorizontalSpan(AppUtils.dp2px(context, 4f).toFloat())
                    .setVerticalSpan(AppUtils.dp2px(context, 4f).toFloat())
                    .setColorResource(R.color.transparent)
                    .setShowLastLine(false)
                    .build()
                if (rvContent.itemDecorationCount > 0) {
                    for (i in rvContent.itemDecorationCount - 1 until 1) {
                        rvContent.removeItemDecorationAt(i)
                    }
                }
                rvContent.addItemDecoration(itemDecoration)
                // A fresh child adapter is built on each bind, and its click positions map
                // directly into sources.
                val mAdapter = MaterialChildAdapter(item.resourceDTOS)
                mAdapter.onResourceClickListener = object :
                    MaterialChildAdapter.OnResourceClickListener {
                    override fun onResourceClick(position: Int) {
                        onMaterialClickListener?.onDetailClick(sources, position)
                    }
                }
                rvContent.adapter = mAdapter
            }

            // Shares every image path together with the post text.
            holder.getView<ImageView>(R.id.iv_share).setOnClickListener {
                onMaterialClickListener?.onShareImageClick(sources, item.articleContent)
            }
        } else {
            rvContent.visibility = View.GONE
            ivContent.visibility = View.GONE
            vdContent.visibility = View.VISIBLE
            // The first resource is taken as the video. With no resources, the player is set up
            // with an empty URL.
            val videoUrl: String = if (item.resourceDTOS.size > 0) {
                item.resourceDTOS[0].path
            } else {
                ""
            }
            holder.getView<ImageView>(R.id.iv_share).setOnClickListener {
                onMaterialClickListener?.onShareVideoClick(videoUrl, item.articleContent)
            }
            vdContent.setUp(videoUrl, false, null)
            vdContent.loadCoverImage(videoUrl)
            vdContent.backButton.visibility = View.GONE
            vdContent.setAutoFullWithSize(false)
            vdContent.setPlayTag("VIDEO_TAG")
            //外部辅助的旋转，帮助全屏
            (vdContent.getTag(R.id.vd_content) as? OrientationUtils)?.releaseListener()
            // The cast needs the adapter's context to be an Activity. The instance is stored under
            // R.id.vd_content so that the next bind of this recycled view can release it first, as
            // the preceding line does.
            orientationUtils = OrientationUtils(context as Activity?, vdContent)
            vdContent.setTag(R.id.vd_content, orientationUtils)
            // A tap on the video surface goes straight into fullscreen.
            vdContent.findViewById<FrameLayout>(R.id.surface_container).setOnClickListener {
                vdContent.startWindowFullscreen(context, true, true)
            }
            vdContent.setVideoAllCallBack(object : GSYSampleCallBack() {
                // Leaving fullscreen restores portrait, hides the bottom controls and mutes the
                // volume. Entering fullscreen turns the volume back on, so inline playback stays
                // silent.
                override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                    super.onQuitFullscreen(url, *objects)
                    orientationUtils?.backToProtVideo()
                    vdContent.findViewById<LinearLayout>(R.id.layout_bottom)
                        .setVisibility(View.GONE)
                    AppUtils.closeVolume(this@MaterialAdapter.context)
                }

                override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                    super.onEnterFullscreen(url, *objects)
                    AppUtils.openVolume(this@MaterialAdapter.context)
                }

                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                    //小屏播放完成后，屏蔽底部的进度条的显示
                    if (orientationUtils.isLand != 1) {
                        vdContent.findViewById<LinearLayout>(R.id.layout_bottom).visibility =
                            View.GONE
                    } else {
                        vdContent.findViewById<ImageView>(R.id.start).visibility = View.GONE
                    }
                }

                override fun onComplete(url: String?, vararg objects: Any?) {
                    super.onComplete(url, *objects)
                    // Mirrors onAutoComplete. The bottom bar is hidden unless isLand is 1, in
                    // which case the start button is hidden instead.
                    if (orientationUtils.isLand != 1) {
                        vdContent.findViewById<LinearLayout>(R.id.layout_bottom).visibility =
                            View.GONE
                    } else {
                        vdContent.findViewById<ImageView>(R.id.start).visibility = View.GONE
                    }
                }
            })
        }

        // A missing userDTO gives an empty URL, so the default avatar placeholder is shown.
        GlideImageLoader.displayCircleImg(
            context,
            item.userDTO?.headPicUrl ?: "",
            R.drawable.ic_default_avatar,
            holder.getView<ImageView>(R.id.iv_avatar)
        )
        holder.setText(R.id.tv_name, item.userDTO?.nickName ?: "")

        val exContent = holder.getView<ExpandLayout>(R.id.ex_content)
        // Empty or null text hides the expandable block completely.
        if (!TextUtils.isEmpty(item.articleContent)) {
            exContent.visibility = View.VISIBLE
            exContent.setContent(item.articleContent, 0, 5)
        } else {
            exContent.visibility = View.GONE
        }
        val time = item.publishTime
        // The branches are checked in order, so a timestamp from today shows as "14:05" and one
        // from yesterday shows "昨日". An earlier date in this year shows as "03月08日", and anything
        // older includes the year.
        val dateStr = when {
            DateUtils.isToday(time) -> DateUtils.getDateToString(time, "HH:mm")
            DateUtils.isYesterday(time) -> "昨日"
            DateUtils.isThisYear(time) -> DateUtils.getDateToString(time, "MM月dd日")
            else -> DateUtils.getDateToString(time, "yyyy年MM月dd日")
        }
        holder.setText(R.id.tv_time, dateStr)
        holder.getView<ImageView>(R.id.iv_favor).isSelected = item.isFavor == "1"
        // layoutPosition is read at tap time, so it matches the row's current place. The host can
        // use it to send the true payload back.
        holder.getView<ImageView>(R.id.iv_favor).setOnClickListener {
            onMaterialClickListener?.onFavorClick(
                item,
                holder.layoutPosition
            )
        }
        val goodsList: RecyclerView = holder.getView(R.id.tv_goods)
        // With no goods, the strip is hidden. Otherwise it gets a horizontal list whose taps
        // forward the goods id.
        if (item.itemDTOS.size > 0) {
            goodsList.visibility = View.VISIBLE
            goodsList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            val goodsAdapter = MaterialGoodsAdapter(item.itemDTOS)
            goodsAdapter.onMaterialGoodsClickListener = (object :
                MaterialGoodsAdapter.OnMaterialGoodsClickListener {
                override fun onMaterialGoodsClick(goodsId: String) {
                    onMaterialClickListener?.onGoodsClick(goodsId)
                }
            })
            goodsList.adapter = goodsAdapter
        } else {
            goodsList.visibility = View.GONE
        }
    }

    /**
     * Implemented by the host. Every tap target in a row reports through one of these methods.
     */
    interface OnMaterialClickListener {
        fun onDetailClick(urls: ArrayList<String>, position: Int)
        fun onShareVideoClick(videoUrl: String, desc: String)
        fun onShareImageClick(imageUrls: ArrayList<String>, desc: String)
        fun onFavorClick(item: MaterialEntity, position: Int)
        fun onGoodsClick(goodsId: String)
    }
}
