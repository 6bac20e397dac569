/*
 * Builds a tappable hot-image block inside an inflated view: a full-width background image,
 * invisible tap regions over it, and optional product labels that each have a GIF marker icon, a
 * connector line and a text bubble. The constructor sizes the container from the screen width and
 * the configured width/height ratio, and derives mRatio to turn design-space coordinates into
 * pixels. It then loads the image and adds the tap regions. Labels are drawn only after prices are
 * settled: getGoodPrice either draws them at once or first fetches goods by id, writes prices into
 * the shared AreaData objects, and then calls addGoodLabel. A tap reports its area index through
 * the lambda given to setListener.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.annotation.Dimension
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.mq.kiddo.common.shape.ShapeTextView
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.AreaData
import com.mq.kiddo.partner.entity.ComponentData
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 用于图热图相关数据处理
 */
class ImgHotControl(val context: Context, view: View, val data: ComponentData?) {

    private var containerWidth: Int = 0  //容器宽度 屏幕最大宽度
    private var containerHeight: Int = 0 //根据宽高比计算出的高度
    /**
     * Scale factor from design-space units to screen pixels, e.g. a 1080px screen and imgMainWidth
     * "750" give 1.44. A null imgMainWidth falls back to containerWidth itself, giving a ratio of
     * exactly 1.0.
     */
    private val mRatio: Double

    private lateinit var containerHot: ConstraintLayout
    private lateinit var ivHot: ImageView

    /**
     * The order matters: mRatio and containerHot must be set before addHotImage runs, because
     * every region and label position is multiplied by mRatio and added to containerHot.
     */
    init {
        containerWidth = AppUtils.getPhoneWidthPixels(context)
        // For example, width 1080 and wDivH 1.5 give a height of 720; a missing wDivH divides by
        // 1.0 and makes the block square.
        containerHeight = (containerWidth / (data?.formData?.wDivH ?: 1.0)).toInt()

        //组件区域宽度与原始背景的宽度之比
        mRatio = containerWidth / (data?.formData?.imgMainWidth
                ?: containerWidth.toString()).toDouble()
        containerHot = view.findViewById(R.id.container_hot)
        ivHot = view.findViewById(R.id.iv_hot)

        // This pins the container to exact pixel dimensions, so the image and all the absolute
        // margins below share one coordinate box.
        val layoutParams = ConstraintLayout.LayoutParams(containerWidth, containerHeight)
        containerHot.layoutParams = layoutParams

        Glide.with(context).load(data?.formData?.imgMain).into(ivHot)

        addHotImage()
    }

    //这里返回可点击的热图热点个数的索引值
    private lateinit var mListen: (Int) -> Unit
    /**
     * mListen is lateinit, so a tap on a region before this has been called throws
     * UninitializedPropertyAccessException.
     */
    fun setListener(listener: (Int) -> Unit) {
        mListen = listener
    }

    //4.添加热图view
    private fun addHotImage() {
        // A null or empty areaData adds no regions and never reaches getGoodPrice, so no labels
        // are drawn either.
        data?.formData?.areaData?.let {
            if (it.isNotEmpty()) {
                for (i in it.indices) {
                    // Each region is an ImageView with no drawable, so it is invisible but still
                    // receives clicks; i is its position in areaData.
                    val iv = ImageView(context)
                    //ConstraintLayout 设置margin
                    val layoutParams = ConstraintLayout.LayoutParams(
                        (it[i].realareaWidth * mRatio).toInt(),
                        (it[i].realareaHeight * mRatio).toInt()
                    )
                    layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    // Each region is offset from the parent's top-left corner by scaled design
                    // coordinates, e.g. realx 100 at ratio 1.44 gives a start margin of 144px.
                    layoutParams.marginStart = (it[i].realx * mRatio).toInt()
                    layoutParams.topMargin = (it[i].realy * mRatio).toInt()
                    iv.layoutParams = layoutParams
                    containerHot.addView(iv, layoutParams)
                    iv.setOnClickListener {
                        mListen(i)
                    }
                }

                // This is called after every region is added, so label views join the container
                // later and are drawn above the regions.
                getGoodPrice(it)
            }
        }
    }

    //5.获取最新的单品信息，处理显示标签
    private fun getGoodPrice(data: List<AreaData>) {
        // This collects the goods ids (`val`) only for labels that are shown, have
        // isShowGoodsPrice == 1 and have a non-empty id; these ids are the ones whose price needs
        // refreshing.
        val list = arrayListOf<String>()
        data.forEach {
            if (it.goodsLabel != null) {
                if (it.goodsLabel!!.isShow == true && it.goodsLabel!!.isShowGoodsPrice == 1) {
                    if (it.`val` != null && it.`val`!!.isNotEmpty()) {
                        list.add(it.`val`!!)
                    }
                }
            }
        }

        // With nothing to price, labels are drawn synchronously using whatever goodPrice the data
        // already holds.
        if (list.isEmpty()) {
            addGoodLabel(data)
        } else {
            val body = GoodsRequestBody()
            body.itemIdList = list
            body.currentPage = 1
            // Only one page of at most 20 results is requested, so each matching area can receive
            // at most one price per goods entry returned.
            body.pageSize = 20

            // The work after the request runs on the main dispatcher, which lets the views be
            // added inside this block; the labels appear only after the response or failure
            // arrives.
            GlobalScope.launch(Dispatchers.Main) {
                // Any exception during the request becomes null, which routes to the else branch
                // below.
                val result = try {
                    RetrofitHelper.goodsApi.goodsPageList(body)
                } catch (e: Exception) {
                    null
                }
                if (result != null && result.code == 200) {
                    // Matching is by goods.id equal to area `val`. Several areas sharing one id
                    // are each updated, and the isShow flag is not checked here.
                    result.data?.forEach { goods ->
                        data.forEach { areaData: AreaData ->
                            if (goods.id == areaData.`val`) {
                                // A retail price of 0.0 is treated as absent and leaves the
                                // existing goodPrice unchanged.
                                if (areaData.goodsLabel?.isShowGoodsPrice == 1) {
                                    if (goods.retailPrice != 0.0)
                                        areaData.goodsLabel?.goodPrice = goods.retailPrice
                                }

                                // For member users, a non-zero member price overwrites the retail
                                // price just set, e.g. retail 12900 and member 9900 leave 9900.
                                if (areaData.goodsLabel?.isShowGoodsPrice == 1 && KiddolApp.isMemberUser()) {
                                    if (goods.memberPrice != 0.0)
                                        areaData.goodsLabel?.goodPrice = goods.memberPrice
                                }
                            }
                        }
                    }
                    addGoodLabel(data)
                } else {
                    // Labels are still drawn after a non-200 code or a failed request, just without refreshed prices.
                    addGoodLabel(data)
                }
            }
        }
    }

    //6.循环添加标签到容器中
    private fun addGoodLabel(list: List<AreaData>) {
        // Each area is handled on its own; areas with a null goodsLabel or with isShow not true
        // get no views.
        list.forEach {
            val goods = it.goodsLabel

            if (goods?.isShow == true) {
                // This is an empty view covering the label rectangle. It has no background or
                // listener, and its margins (area origin plus saleLeft/saleTop) are the base that
                // each pointPosition branch repeats.
                val iv = View(context)
                var layoutParams = ConstraintLayout.LayoutParams(
                    ((goods.realLabelWidth ?: 0.0) * mRatio).toInt(),
                    ((goods.realLabelHeight ?: 0.0) * mRatio).toInt()
                )
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Each term is truncated to Int separately, so the sum can be a pixel or two
                // smaller than truncating the exact total.
                layoutParams.topMargin = (it.realy * mRatio).toInt() + ((goods.saleTop
                    ?: 0.0) * mRatio).toInt()
                layoutParams.marginStart = (it.realx * mRatio).toInt() + ((goods.saleLeft
                    ?: 0.0) * mRatio).toInt()
                iv.layoutParams = layoutParams
                containerHot.addView(iv)


                // A generated id is required because the connector line's constraints below refer
                // to the icon by id.
                val ivIco = ImageView(context)
                ivIco.id = View.generateViewId()
                layoutParams = ConstraintLayout.LayoutParams(
                    AppUtils.dip2px(15F),
                    AppUtils.dip2px(15F)
                )
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // This keeps a reference to the icon's params object. The when branch first sets
                // margins on it through layoutParams and then reassigns layoutParams to the line
                // and text params, so without this alias the icon's params would be lost.
                val icoLayoutParams = layoutParams


                val tvLine = View(context)
                tvLine.id = View.generateViewId()
                //点位图
                val tvPoint = ShapeTextView(context)
                tvPoint.setTextColor(Color.WHITE)
                tvPoint.setTextSize(Dimension.SP, 10F)
                tvPoint.setBackgroundResource(R.drawable.bg_img_hot_label)
                val padding = AppUtils.dip2px(6F)
                tvPoint.setPadding(padding, padding, padding, padding)
                // The position selects which edge of the label rectangle the 15dp icon sits on.
                // Any other value leaves the icon at the container's top-left with no margins,
                // adds no line, and adds the text without the params set here.
                when (goods.pointPosition) {
                    "0" -> {
                        //左顶点位
                        layoutParams.marginStart = (it.realx * mRatio).toInt() + ((goods.saleLeft
                            ?: 0.0) * mRatio).toInt()

                        // Left edge, vertically centred: e.g. realy 200, saleTop 20,
                        // realLabelHeight 80 at ratio 1.44 give 288 + 28 + 57, minus half the icon
                        // height.
                        layoutParams.topMargin =
                            (it.realy * mRatio).toInt() + ((goods.saleTop
                                ?: 0.0) * mRatio).toInt() + ((goods.realLabelHeight
                                ?: 0.0) * mRatio * 0.5).toInt() - AppUtils.dip2px(7.5F)
                        //画线
                        layoutParams = ConstraintLayout.LayoutParams(
                            AppUtils.dip2px(15F),
                            AppUtils.dip2px(1F)
                        )
                        layoutParams.topToTop = ivIco.id
                        layoutParams.bottomToBottom = ivIco.id
                        layoutParams.startToStart = ivIco.id
                        // The 15dp line starts 11dp inside the icon, so it runs rightward past the
                        // icon. The text then attaches to the line's end.
                        layoutParams.marginStart = AppUtils.dip2px(11F)
                        tvLine.layoutParams = layoutParams
                        tvLine.setBackgroundColor(Color.parseColor("#B82A2A2A"))
                        containerHot.addView(tvLine)
                        //画点位图
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        )
                        layoutParams.topToTop = tvLine.id
                        layoutParams.bottomToBottom = tvLine.id
                        layoutParams.startToEnd = tvLine.id
                        tvPoint.layoutParams = layoutParams
                    }
                    "1" -> {
                        //右顶点位
                        layoutParams.marginStart =
                            (it.realx * mRatio).toInt() + ((goods.saleLeft
                                ?: 0.0) * mRatio).toInt() + ((goods.realLabelWidth
                                ?: 0.0) * mRatio).toInt() - AppUtils.dip2px(15F)
                        layoutParams.topMargin =
                            (it.realy * mRatio).toInt() + ((goods.saleTop
                                ?: 0.0) * mRatio).toInt() + ((goods.realLabelHeight
                                ?: 0.0) * mRatio * 0.5).toInt() - AppUtils.dip2px(7.5F)

                        //画线
                        layoutParams = ConstraintLayout.LayoutParams(
                            AppUtils.dip2px(15F),
                            AppUtils.dip2px(1F)
                        )
                        // This mirrors case "0": the icon's start is labelWidth minus 15dp, so its
                        // right edge meets the label's right edge. The line ends 11dp inside the
                        // icon, runs leftward, and the text sits to its left.
                        layoutParams.topToTop = ivIco.id
                        layoutParams.bottomToBottom = ivIco.id
                        layoutParams.endToEnd = ivIco.id
                        layoutParams.marginEnd = AppUtils.dip2px(11F)
                        tvLine.layoutParams = layoutParams
                        tvLine.setBackgroundColor(Color.parseColor("#B82A2A2A"))
                        containerHot.addView(tvLine)
                        //画点位图
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        )
                        layoutParams.topToTop = tvLine.id
                        layoutParams.bottomToBottom = tvLine.id
                        layoutParams.endToStart = tvLine.id
                        tvPoint.layoutParams = layoutParams
                    }
                    "2" -> {
                        //上定点位
                        layoutParams.marginStart =
                            (it.realx * mRatio).toInt() + ((goods.saleLeft
                                ?: 0.0) * mRatio).toInt() + ((goods.realLabelWidth
                                ?: 0.0) * mRatio * 0.5).toInt() - AppUtils.dip2px(7.5F)
                        // The icon is horizontally centred on the label and its top is aligned
                        // with the label's top edge.
                        layoutParams.topMargin = (it.realy * mRatio).toInt() + ((goods.saleTop
                            ?: 0.0) * mRatio).toInt()
                        //画线
                        layoutParams = ConstraintLayout.LayoutParams(
                            AppUtils.dip2px(1F),
                            AppUtils.dip2px(15F)
                        )
                        layoutParams.startToStart = ivIco.id
                        layoutParams.endToEnd = ivIco.id
                        layoutParams.topToTop = ivIco.id
                        // The vertical line starts 11dp below the icon's top and hangs downward,
                        // and the text is placed below it.
                        layoutParams.topMargin = AppUtils.dip2px(11F)
                        tvLine.layoutParams = layoutParams
                        tvLine.setBackgroundColor(Color.parseColor("#B82A2A2A"))
                        containerHot.addView(tvLine)
                        //画点位图
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        )
                        layoutParams.startToStart = tvLine.id
                        layoutParams.endToEnd = tvLine.id
                        layoutParams.topToBottom = tvLine.id
                        tvPoint.layoutParams = layoutParams
                    }
                    "3" -> {
                        //下定点位
                        layoutParams.marginStart =
                            (it.realx * mRatio).toInt() + ((goods.saleLeft
                                ?: 0.0) * mRatio).toInt() + ((goods.realLabelWidth
                                ?: 0.0) * mRatio * 0.5).toInt() - AppUtils.dip2px(7.5F)
                        // The icon's bottom is aligned with the label's bottom edge: top offset
                        // plus the label height, minus the full 15dp icon.
                        layoutParams.topMargin =
                            (it.realy * mRatio).toInt() + ((goods.saleTop
                                ?: 0.0) * mRatio).toInt() + ((goods.realLabelHeight
                                ?: 0.0) * mRatio).toInt() - AppUtils.dip2px(15F)
                        //画线
                        layoutParams = ConstraintLayout.LayoutParams(
                            AppUtils.dip2px(1F),
                            AppUtils.dip2px(11F)
                        )
                        layoutParams.startToStart = ivIco.id
                        layoutParams.endToEnd = ivIco.id
                        layoutParams.bottomToBottom = ivIco.id
                        // The 11dp line ends 11dp above the icon's bottom and rises upward, and
                        // the text is placed above it.
                        layoutParams.bottomMargin = AppUtils.dip2px(11F)
                        tvLine.layoutParams = layoutParams
                        tvLine.setBackgroundColor(Color.parseColor("#B82A2A2A"))
                        containerHot.addView(tvLine)
                        //画点位图
                        layoutParams = ConstraintLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        )
                        layoutParams.startToStart = tvLine.id
                        layoutParams.endToEnd = tvLine.id
                        layoutParams.bottomToTop = tvLine.id
                        tvPoint.layoutParams = layoutParams
                    }
                }

                // A null goodPrice means no price line. Otherwise the title, a line break, a small
                // "¥" and the price are shown on two lines.
                if (goods.goodPrice == null) { //显示价格为不显示
                    tvPoint.text = goods.labelTitle
                    containerHot.addView(tvPoint)
                } else { //显示价格为显示
                    tvPoint.text = goods.labelTitle
                    tvPoint.append(System.getProperty("line.separator"))
                    tvPoint.append(LightSpanString.getTextSizeString("¥", 7F))
                    // goodPrice is divided by 100 before formatting, so a stored 12900 is passed
                    // on as 129.0.
                    tvPoint.append(TextFormat.formatDoubleTwoDecimal((goods.goodPrice ?: 0.0) / 100))
                    containerHot.addView(tvPoint)
                }

                // This is assigned only after the when branch has set the icon's margins on the
                // same object.
                ivIco.layoutParams = icoLayoutParams
                Glide.with(context).asGif().load(R.drawable.ic_good_label).into(ivIco)
                // The icon is added last, after the line and text, so it is drawn on top of both.
                containerHot.addView(ivIco)
            }
        }
    }
}
