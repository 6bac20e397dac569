/*
 * Shows a product detail screen by loading it through GoodsDetailViewModel and rendering the
 * response into banners, price blocks, promotion countdowns, SKU text, services, brand and an HTML
 * detail page. refresh() cancels the three countdown timers and requests the goods detail and the
 * featured list. The LiveData observers registered in initView() then rebuild the views from each
 * result. mGoodsDetail holds the last detail with code 200 and gates the share, SKU, service and
 * brand actions, which do nothing while it is null. Sharing takes two steps: the first tap
 * requests a QR code, and the shareInfo observer caches it and repeats the share to open the
 * dialog.
 */
package com.mq.kiddo.partner.ui.goods.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.GoodPriceInfoBean
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsFeaturedEntity
import com.mq.kiddo.partner.entity.ShareInfoEntity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.adapter.BannerImageAdapter
import com.mq.kiddo.partner.ui.goods.adapter.GoodsDetailBannerAdapter
import com.mq.kiddo.partner.ui.goods.featured.FeaturedAdapter
import com.mq.kiddo.partner.ui.goods.featured.FeaturedDialog
import com.mq.kiddo.partner.ui.goods.services.KiddolGoodsServicesDialog
import com.mq.kiddo.partner.ui.goods.sku.SkuDialog
import com.mq.kiddo.partner.ui.goods.sku.SkuMap
import com.mq.kiddo.partner.ui.goods.viewmodel.GoodsDetailViewModel
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.KiddolActivityCountDownTimer
import com.mq.kiddo.partner.util.KiddolShareDialog
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.util.isVideo
import com.mq.kiddo.partner.widget.ImportFeeTipsDialog
import com.permissionx.guolindev.PermissionX
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_goods_detail.*

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

/**
 * layoutRes() and viewModelClass() supply the layout and view model type to BaseVMActivity, whose
 * initView() and initData() hooks are overridden below.
 */
class GoodsDetailActivity : BaseVMActivity<GoodsDetailViewModel>() {

    companion object {
        /**
         * Starts the screen for one goods id. The id travels as the "goodsId" extra that
         * initView() reads back, so the two key strings must stay identical. The SKU callbacks
         * also use this to open a promotion's goods.
         */
        fun open(context: Context, id: String) {
            val intent = Intent(context, GoodsDetailActivity::class.java)
            intent.putExtra("goodsId", id)

            context.startActivity(intent)
        }
    }

    override fun layoutRes() = R.layout.activity_goods_detail

    /**
     * Created empty in initFeatured() and filled by the goodsFeaturedResult observer. Because
     * initView() calls initFeatured() before it registers that observer, the lateinit is set
     * before any data can arrive.
     */
    private lateinit var mFeaturedAdapter: FeaturedAdapter

    /**
     * Becomes true on the first refreshBanner() call, so every later refresh takes the relayout
     * branch there.
     */
    private var isShowSlide: Boolean = false

    // 分享信息，获取到分享二维码后缓存下来，以备下次分享使用
    private var mShareInfo: ShareInfoEntity = ShareInfoEntity()


    /**
     * Countdowns for the limit-time sale, the group buy and the pre-hot sale start. A load that
     * reaches those branches creates a new timer, and refresh() and onDestroy() cancel all three
     * so an old countdown does not keep running beside a new one.
     */
    private var limitTimeBuyTimer: KiddolActivityCountDownTimer? = null
    private var grouponTimer: KiddolActivityCountDownTimer? = null
    private var preSaleTimer: KiddolActivityCountDownTimer? = null
    /**
     * Null until a response with code 200 arrives, and set back to null if such a response has no
     * data. Every click handler that needs product data checks it first, and isInGroupon() and
     * updateSkuText() read it.
     */
    var mGoodsDetail: GoodsEntity? = null
    /**
     * Holds an empty string when the launch intent carries no "goodsId". It is sent unchanged to
     * the detail, featured and share-QR requests.
     */
    private var mGoodsId: String = ""

    /**
     * Maps a specification name to its chosen value. LinkedHashMap keeps insertion order, so
     * updateSkuText() lists the values in the order they were put in; for example, 颜色 then 尺码
     * gives "红,L".
     */
    var mSelectedSkus: MutableMap<String, String> =
        LinkedHashMap()

    /**
     * Rebuilt on every tap of the SKU row, so the dialog always starts from the current
     * mGoodsDetail and selection.
     */
    private lateinit var skuDialog: SkuDialog

    private var mBannerAdapter: GoodsDetailBannerAdapter? = null

    override fun viewModelClass() = GoodsDetailViewModel::class.java

    //所有图片的列表
    var mDetailImgs = mutableListOf<String>()

    /**
     * Builds the tips text from the label that the detail observer last wrote into tv_import_fee,
     * after removing its full-width colon. For example, "进口税：预计20元" becomes "- 进口税预计20元", followed
     * by a line saying the actual tax is the one shown when the order is submitted.
     */
    private fun showImportFeeDialog(view: View) {
        val dialog =
            ImportFeeTipsDialog.newInstance(
                "- " + tv_import_fee.text.toString().replace("：", "") + "\n- 实际税费以提交订单时的价格明细为准"
            )
        // The dialog's only action closes it. The tax-excluded and tax-included dialogs share the
        // same fragment tag.
        dialog.onTodoClickListener = (object : ImportFeeTipsDialog.OnTodoClickListener {
            override fun onAgree() {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "GOOD_DETAIL_IMPORT_FEE_DIALOG")

    }

    /**
     * Used for tax-included goods (isContainRate "1"). Its text is fixed and does not depend on
     * the current label.
     */
    private fun showImportFeeIncludedDialog() {
        val dialog =
            ImportFeeTipsDialog.newInstance(
                "- 商品价格已包税，无需另付税费"
            )
        dialog.onTodoClickListener = (object : ImportFeeTipsDialog.OnTodoClickListener {
            override fun onAgree() {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "GOOD_DETAIL_IMPORT_FEE_DIALOG")
    }

    /**
     * The first load also goes through refresh(), so loading always follows the same
     * cancel-then-request sequence.
     */
    override fun initData() {
        refresh()
    }

    /**
     * Registers every listener and observer once. Product data only reaches the views later,
     * through the observers.
     */
    override fun initView() {
        // Read before anything else because the detail, featured and share requests all use
        // mGoodsId.
        mGoodsId = intent.getStringExtra("goodsId") ?: ""
        initSwipe()
        initFeatured()
        initWebView()
        iv_back.setOnClickListener { finish() }
        // The scroll-to-top button appears only after the scroll offset passes the top edge of the
        // detail section ll_good_detail, and it hides again above it.
        sv_good_detail.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > ll_good_detail.top) {
                iv_to_top.visibility = View.VISIBLE
            } else {
                iv_to_top.visibility = View.GONE
            }
        })
        iv_to_top.setOnClickListener {
            sv_good_detail.fullScroll(ScrollView.FOCUS_UP)
        }
        // The top bar icon and the bottom share area start the same share flow.
        iv_share.setOnClickListener {
            shareGoods()
        }
        layout_share.setOnClickListener {
            shareGoods()
        }
        // The service and brand rows do nothing until the first successful detail load. The brand
        // row passes brandId and the brand name to BrandListActivity.
        layout_services.setOnClickListener {
            if (mGoodsDetail != null) {
                val dialog =
                    KiddolGoodsServicesDialog.newInstance(mGoodsDetail!!)
                dialog.show(supportFragmentManager, "SERVICES")
            }
        }
        layout_brand.setOnClickListener {
            if (mGoodsDetail != null) {
                BrandListActivity.open(this, mGoodsDetail!!.brandId, mGoodsDetail!!.brand)
            }
        }
        // Opens a new SkuDialog with the current selection wrapped in SkuMap. The last argument is
        // 10 while isInGroupon() is true and 3 otherwise.
        tv_sku.setOnClickListener {
            if (mGoodsDetail != null) {
                skuDialog = SkuDialog.newInstance(
                    mGoodsDetail!!,
                    SkuMap(mSelectedSkus),
                    false,
                    if (isInGroupon()) 10 else 3
                )
                skuDialog.onSkuChooseChangeListener = SkuChooseListener(this)
                skuDialog.show(supportFragmentManager, "SKU")
            }
        }
        // Saves every detail image collected from the WebView. mDetailImgs is filled only while
        // the detail page loads, so a tap before that finds an empty list and shows no progress
        // dialog.
        tv_save_all.setOnClickListener {

            if (mDetailImgs.isNotEmpty()) {
                showProgressDialog(R.string.downloading)
            }
            Thread(Runnable {
                Thread.sleep(10000)
                dismissProgressDialog()

            }).start()
            // Each non-empty URL triggers its own permission request. Only when both storage
            // permissions are granted is the watermarked URL loaded as a bitmap and handed to a
            // DetailImageSaveTarget together with its position i in the list.
            for ((i, item) in mDetailImgs.withIndex()) {
                if (item.isNotEmpty()) {
                    PermissionX.init(this)
                        .permissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                        )
                        .request { allGranted, _, _ ->
                            if (allGranted) {
                                Glide.with(this@GoodsDetailActivity)
                                    .asBitmap()
                                    .load(GlideImageLoader.getWatermarkUrl(item))
                                    .into(DetailImageSaveTarget(i, this@GoodsDetailActivity))
                            }
                        }
                }

            }
            dismissProgressDialog()

        }

        // Runs for every detail response. The refresh spinner is stopped first so that it ends on
        // both success and error. A code-200 response with null data only clears mGoodsDetail and
        // leaves the views as they were.
        mViewModel.goodsDetailResult.observe(this) {
            swipe_refresh.isRefreshing = false
            if (it.code == 200) {
                val goodsDetailEntity: GoodsEntity? = it.data as GoodsEntity?
                mGoodsDetail = goodsDetailEntity

                if (goodsDetailEntity != null) {
                    // Banner sources are the resourceDTOS paths in server order, with the first
                    // path that isVideo() accepts moved to the front.
                    val list = mutableListOf<String>()
                    var videoIndex = -1
                    if (goodsDetailEntity.resourceDTOS.size > 0) {
                        goodsDetailEntity.resourceDTOS.forEach { bean ->
                            list.add(bean.path)
                        }
                        for (i in 0 until list.size) {
                            if (isVideo(list[i])) {
                                videoIndex = i
                                break
                            }
                        }
                        // For example, if isVideo() accepts only c.mp4 and d.mp4, [a.jpg, b.jpg,
                        // c.mp4, d.mp4] becomes [c.mp4, a.jpg, b.jpg, d.mp4]. When the video is
                        // already first, or when there is no video and the index stays -1, the
                        // order is kept.
                        if (videoIndex != 0 && videoIndex > 0) {
                            //处理视频不在第一个的位置
                            val videoUrl = list[videoIndex]
                            list.removeAt(videoIndex)
                            list.add(0, videoUrl)
                        }

                    }
                    // An empty list also reaches refreshBanner(), which then gives the indicator
                    // zero pages.
                    refreshBanner(list)

                    //预热中显示开售时间，否则展示进口税信息
                    if (goodsDetailEntity.isPreHot == "1" && System.currentTimeMillis() > goodsDetailEntity.preHotStartTime && System.currentTimeMillis() < goodsDetailEntity.preHotEndTime) {
                        // The pre-hot window is checked against the device clock, while the
                        // group-buy and limit-time checks below compare the server's nowTime. The
                        // countdown runs for preHotEndTime minus now; for example, 3,600,000 ms
                        // when the sale opens in one hour.
                        tv_goods_pre_sale.visibility = View.VISIBLE
                        tv_goods_pre_sale.text =
                            DateUtils.getDateToString(
                                goodsDetailEntity.preHotEndTime,
                                "MM月dd日 HH:mm:ss"
                            ) + "开售"
                        // RefreshOnFinishListener, built with this activity, is the only listener
                        // attached to preSaleTimer.
                        preSaleTimer = KiddolActivityCountDownTimer(
                            this,
                            (goodsDetailEntity.preHotEndTime - System.currentTimeMillis()),
                            1000
                        )
                        preSaleTimer?.setOnCountDownListener(
                            RefreshOnFinishListener(this)
                        )
                        preSaleTimer?.start()
                    } else {
                        tv_goods_pre_sale.visibility = View.GONE
                        // Tax details apply only to itemType "3". For tax-excluded goods the
                        // estimate uses the member rate range if its minimum is positive, then the
                        // sale rate range, and otherwise 0. A range appears only when min and max
                        // differ. For example, a member min of 2000 and max of 3500 become
                        // "预计20~35元", and if both are 2000 the text is "预计20元".
                        if (goodsDetailEntity.itemType == "3") {
                            if (goodsDetailEntity.isContainRate == "0") {
                                if (goodsDetailEntity.minMemberRatePrice > 0) {
                                    if (goodsDetailEntity.minMemberRatePrice != goodsDetailEntity.maxMemberRatePrice) {
                                        tv_import_fee.text = "进口税：预计" + TextFormat.formatDoubleMaxTwoDecimal(
                                            goodsDetailEntity.minMemberRatePrice / 100
                                        ) + "~" + TextFormat.formatDoubleMaxTwoDecimal(
                                            goodsDetailEntity.maxMemberRatePrice / 100
                                        ) + "元"
                                    } else {
                                        tv_import_fee.text = "进口税：预计" + TextFormat.formatDoubleMaxTwoDecimal(
                                            goodsDetailEntity.minMemberRatePrice / 100
                                        ) + "元"
                                    }
                                } else if (goodsDetailEntity.minSaleRatePrice > 0) {
                                    if (goodsDetailEntity.minSaleRatePrice != goodsDetailEntity.maxSaleRatePrice) {
                                        tv_import_fee.text = "进口税：预计" + TextFormat.formatDoubleMaxTwoDecimal(
                                            goodsDetailEntity.minSaleRatePrice / 100
                                        ) + "~" + TextFormat.formatDoubleMaxTwoDecimal(
                                            goodsDetailEntity.maxSaleRatePrice / 100
                                        ) + "元"
                                    } else {
                                        tv_import_fee.text = "进口税：预计" + TextFormat.formatDoubleMaxTwoDecimal(
                                            goodsDetailEntity.minSaleRatePrice / 100
                                        ) + "元"
                                    }
                                } else {
                                    tv_import_fee.text = "进口税：预计0元"
                                }
                                tv_import_fee.setOnClickListener { v -> showImportFeeDialog(v) }
                                tv_import_fee.visibility = View.VISIBLE
                            } else if (goodsDetailEntity.isContainRate == "1") {
                                tv_import_fee.text = "进口税：商品价格已包税"
                                tv_import_fee.visibility = View.VISIBLE
                                tv_import_fee.setOnClickListener { showImportFeeIncludedDialog() }
                            } else {
                                tv_import_fee.visibility = View.GONE
                            }

                            // Shipping label: borderType "2" shows bonded-warehouse shipping, "3"
                            // shows direct overseas mail, and any other value hides the label.
                            if (goodsDetailEntity.borderType == "2") {
                                tv_import.text = "跨境商品-保税仓发货"
                                tv_import.visibility = View.VISIBLE
                            } else if (goodsDetailEntity.borderType == "3") {
                                tv_import.text = "跨境商品-海外直邮"
                                tv_import.visibility = View.VISIBLE
                            } else {
                                tv_import.visibility = View.GONE
                            }
                        } else {
                            // Goods whose itemType is not "3" show neither tax line.
                            tv_import_fee.visibility = View.GONE
                            tv_import.visibility = View.GONE
                        }
                    }

                    //处理预售
                    if (goodsDetailEntity.isPresale == "1") {
                        // The presale text prefers a fixed delivery date. deliveryDay is used only
                        // when deliveryTime is 0 or less. If neither is set, tv_pre_sale keeps the
                        // text it had before.
                        layout_pre_sale.visibility = View.VISIBLE
                        if (goodsDetailEntity.deliveryTime > 0) {
                            tv_pre_sale.text = DateUtils.getDateToString(
                                goodsDetailEntity.deliveryTime,
                                "MM月dd日"
                            ) + "开始发货"
                        } else if (!TextUtils.isEmpty(goodsDetailEntity.deliveryDay)) {
                            tv_pre_sale.text =
                                "付款${goodsDetailEntity.deliveryDay}天后发货"
                        }
                    } else {
                        // Non-presale goods hide the whole presale row.
                        layout_pre_sale.visibility = View.GONE
                    }
                    //拼团进行中或新版价格的价格展示
                    if (goodsDetailEntity.isGroupon && goodsDetailEntity.grouponTemplateDTO != null && goodsDetailEntity.grouponItemDTO != null && goodsDetailEntity.grouponTemplateDTO!!.nowTime > goodsDetailEntity.grouponTemplateDTO!!.startTime && goodsDetailEntity.grouponTemplateDTO!!.nowTime < goodsDetailEntity.grouponTemplateDTO!!.endTime) {
                        // Reached only while a group buy runs by server time (nowTime strictly
                        // between startTime and endTime), which is the same test isInGroupon()
                        // makes. In the new price version every optional row is hidden first. Each
                        // priceInfo entry then turns on the row its index names: "1" the start
                        // price, which replaces the struck marked price, "2" the share profit and
                        // "3" the upgrade profit. Other indexes are ignored.
                        if (goodsDetailEntity.isNewPriceVersion) {
                            ll_new_update_tips.visibility = View.VISIBLE
                            ll_original_update_tips.visibility = View.GONE
                            tv_discount_price_start.visibility = View.GONE
                            cl_share_profile.visibility = View.GONE
                            tv_up_level_profile.visibility = View.GONE
                            tv_price_original_new.visibility = View.VISIBLE
                            goodsDetailEntity.priceInfo.forEach {
                                when (it.index) {
                                    "1" -> {
                                        tv_discount_price_start.visibility = View.VISIBLE
                                        tv_price_original_new.visibility = View.GONE
                                        updatePriceAndTip(
                                            tv_discount_price_start,
                                            it,
                                            15f
                                        )
                                    }

                                    "2" -> {
                                        cl_share_profile.visibility = View.VISIBLE
                                        updatePriceAndTip(
                                            tv_share_profile,
                                            it
                                        )
                                    }

                                    "3" -> {
                                        tv_up_level_profile.visibility = View.VISIBLE
                                        updatePriceAndTip(
                                            tv_up_level_profile,
                                            it
                                        )
                                    }
                                }
                            }
                            // The marked price is drawn struck through, after a small ¥. If an
                            // index "1" entry already hid this view, the text is still written but
                            // the view stays hidden.
                            if (goodsDetailEntity.isMarkPrice == "1") {
                                tv_price_original_new.text = ""
                                tv_price_original_new.append(
                                    LightSpanString.getTextSizeString(
                                        "¥",
                                        10f
                                    )
                                )
                                tv_price_original_new.append(
                                    TextFormat.formatDoubleMaxTwoDecimal(
                                        goodsDetailEntity.markPrice / 100
                                    )
                                )
                                tv_price_original_new.paint.flags =
                                    Paint.STRIKE_THRU_TEXT_FLAG
                            } else {
                                tv_price_original_new.visibility = View.GONE
                            }
                            // layout_new_price is only ever switched on in this method. It appears
                            // when the retail price flag is set or when the marked price or start
                            // price row is showing.
                            if (goodsDetailEntity.isShowRetailPrice || tv_price_original_new.visibility == View.VISIBLE || tv_discount_price_start.visibility == View.VISIBLE) {
                                layout_new_price.visibility = View.VISIBLE
                            }

                        } else {
                            // In the old price version during a group buy, only the original tips
                            // row is switched on and the priceInfo rows are left untouched.
                            ll_new_update_tips.visibility = View.GONE
                            ll_original_update_tips.visibility = View.VISIBLE
                        }
                        // During a group buy the K金 line takes its subsidy from grouponItemDTO. It
                        // needs a KA member, a positive subsidy and kPrice; for example, a subsidy
                        // of 1500 shows as "最高可得K金15".
                        if (KiddolApp.isKaMember() && goodsDetailEntity.grouponItemDTO!!.maxProfitSubsidizePrice > 0 && goodsDetailEntity.kPrice) {
                            tv_sub_price.text =
                                "最高可得K金" + TextFormat.formatDoubleMaxTwoDecimal(
                                    goodsDetailEntity.grouponItemDTO!!.maxProfitSubsidizePrice / 100
                                )
                            tv_sub_price.visibility = View.VISIBLE

                        } else {
                            tv_sub_price.text = ""
                            tv_sub_price.visibility = View.GONE
                        }
                    } else if (goodsDetailEntity.isNewPriceVersion) {

                        // Resets the rows and handles priceInfo the same way as the group-buy
                        // branch. Used when no group buy is running but the goods use the new
                        // price version.
                        ll_new_update_tips.visibility = View.VISIBLE
                        ll_original_update_tips.visibility = View.GONE
                        tv_discount_price_start.visibility = View.GONE
                        cl_share_profile.visibility = View.GONE
                        tv_up_level_profile.visibility = View.GONE
                        tv_price_original_new.visibility = View.VISIBLE
                        goodsDetailEntity.priceInfo.forEach {
                            when (it.index) {
                                "1" -> {
                                    tv_discount_price_start.visibility = View.VISIBLE
                                    tv_price_original_new.visibility = View.GONE
                                    updatePriceAndTip(
                                        tv_discount_price_start,
                                        it,
                                        15f
                                    )
                                }

                                "2" -> {
                                    cl_share_profile.visibility = View.VISIBLE
                                    updatePriceAndTip(tv_share_profile, it)
                                }

                                "3" -> {
                                    tv_up_level_profile.visibility = View.VISIBLE
                                    updatePriceAndTip(
                                        tv_up_level_profile,
                                        it
                                    )
                                }
                            }
                        }
                        // The retail price appears as one value when retailPrice equals
                        // maxRetailPrice or the max is not positive, and as a min~max range
                        // otherwise. For example, 1000 with a max of 0 gives "10", and 1000 with
                        // 2000 gives "10~20". retailPriceDesc is prepended at normal size.
                        tv_new_price.visibility =
                            if (goodsDetailEntity.isShowRetailPrice) View.VISIBLE else View.GONE
                        tv_new_price.text = ""
                        tv_new_price.append(goodsDetailEntity.retailPriceDesc)
                        if (goodsDetailEntity.retailPrice == goodsDetailEntity.maxRetailPrice || goodsDetailEntity.maxRetailPrice <= 0) {
                            tv_new_price.append(
                                LightSpanString.getTextSizeString(
                                    TextFormat.formatDoubleMaxTwoDecimal(goodsDetailEntity.retailPrice / 100)
                                        .toString(), 25f
                                )
                            )
                        } else {
                            tv_new_price.append(
                                LightSpanString.getTextSizeString(
                                    "${TextFormat.formatDoubleMaxTwoDecimal(goodsDetailEntity.retailPrice / 100)}~${
                                        TextFormat.formatDoubleMaxTwoDecimal(
                                            goodsDetailEntity.maxRetailPrice / 100
                                        )
                                    }",
                                    25f
                                )
                            )
                        }
                        if (goodsDetailEntity.isMarkPrice == "1") {
                            tv_price_original_new.text = ""
                            tv_price_original_new.append(
                                LightSpanString.getTextSizeString(
                                    "¥",
                                    10f
                                )
                            )
                            tv_price_original_new.append(
                                TextFormat.formatDoubleMaxTwoDecimal(
                                    goodsDetailEntity.markPrice / 100
                                )
                            )
                            tv_price_original_new.paint.flags =
                                Paint.STRIKE_THRU_TEXT_FLAG
                        } else {
                            tv_price_original_new.visibility = View.GONE
                        }

                        // Outside a group buy the subsidy comes from the goods' own
                        // maxProfitSubsidizePrice. Every failing case clears the text as well as
                        // hiding the view.
                        if (KiddolApp.isKaMember() && goodsDetailEntity.kPrice) {
                            if (goodsDetailEntity.maxProfitSubsidizePrice > 0) {
                                tv_sub_price.text =
                                    "最高可得K金" + TextFormat.formatDoubleMaxTwoDecimal(
                                        goodsDetailEntity.maxProfitSubsidizePrice / 100
                                    )
                                tv_sub_price.visibility = View.VISIBLE
                            } else {
                                tv_sub_price.text = ""
                                tv_sub_price.visibility = View.GONE
                            }

                        } else {
                            tv_sub_price.text = ""
                            tv_sub_price.visibility = View.GONE
                        }
                        if (goodsDetailEntity.isShowRetailPrice || tv_price_original_new.visibility == View.VISIBLE || tv_discount_price_start.visibility == View.VISIBLE) {
                            layout_new_price.visibility = View.VISIBLE
                        }
                    }
                    // The group-buy card takes precedence over the limit-time card: when group-buy
                    // data exist, the limit card is hidden even if isLimitTimeBuying is "1".
                    // Unlike the price branch above, this block is entered whether or not the
                    // group buy has started.
                    if (goodsDetailEntity.isGroupon && goodsDetailEntity.grouponTemplateDTO != null && goodsDetailEntity.grouponItemDTO != null) {
                        layout_limit_time_buying.visibility = View.GONE
                        layout_groupon.visibility = View.VISIBLE
                        val grouponTemplateDTO = goodsDetailEntity.grouponTemplateDTO!!
                        val grouponItemDTO = goodsDetailEntity.grouponItemDTO!!
                        tv_groupon_title.text = grouponTemplateDTO.tag
                        tv_groupon_price.text = ""
                        tv_groupon_price.append("￥")
                        // Members with a positive minimum member price see that minimum, and
                        // everyone else sees minSalePrice. " 起" is appended when the matching min
                        // and max differ.
                        if (KiddolApp.isMemberUser() && grouponItemDTO.minMemberPrice > 0) {
                            tv_groupon_price.append(
                                LightSpanString.getTextSizeString(
                                    TextFormat.formatDoubleMaxTwoDecimal(
                                        grouponItemDTO.minMemberPrice / 100
                                    ), 26f
                                )
                            )
                            if (grouponItemDTO.minMemberPrice != grouponItemDTO.maxMemberPrice) {
                                tv_groupon_price.append(
                                    LightSpanString.getTextSizeString(
                                        " 起",
                                        13f
                                    )
                                )
                            }
                        } else {
                            tv_groupon_price.append(
                                LightSpanString.getTextSizeString(
                                    TextFormat.formatDoubleMaxTwoDecimal(
                                        grouponItemDTO.minSalePrice / 100
                                    ), 26f
                                )
                            )
                            if (grouponItemDTO.minSalePrice != grouponItemDTO.maxSalePrice) {
                                tv_groupon_price.append(
                                    LightSpanString.getTextSizeString(
                                        " 起",
                                        13f
                                    )
                                )
                            }
                        }
                        // The phase is chosen from the server's nowTime. While running, the card
                        // shows the time left until the end on the red background. Before the
                        // start, it counts down to the start on the _off background. After the
                        // end, the card is hidden. For example, startTime 0, endTime 60000 and
                        // nowTime 10000 give a 50000 ms countdown. A nowTime exactly equal to
                        // startTime or endTime matches none of the three branches.
                        if (grouponTemplateDTO.nowTime > grouponTemplateDTO.startTime && grouponTemplateDTO.nowTime < grouponTemplateDTO.endTime) {
                            layout_groupon.setBackgroundResource(R.drawable.bg_gradient_red)
                            tv_groupon_type.text = "距结束还剩"
                            grouponTimer = KiddolActivityCountDownTimer(
                                this,
                                grouponTemplateDTO.endTime - grouponTemplateDTO.nowTime,
                                1000
                            )
                            grouponTimer?.start()
                        } else if (grouponTemplateDTO.nowTime < grouponTemplateDTO.startTime) {
                            layout_groupon.setBackgroundResource(R.drawable.bg_gradient_red_off)
                            tv_groupon_type.text = "距开始还剩"
                            grouponTimer = KiddolActivityCountDownTimer(
                                this,
                                (grouponTemplateDTO.startTime - grouponTemplateDTO.nowTime),
                                1000
                            )
                            grouponTimer?.start()
                        } else if (grouponTemplateDTO.nowTime > grouponTemplateDTO.endTime) {
                            layout_groupon.visibility = View.GONE
                        }

                        // The listener is attached after start(), and only when grouponTimer is
                        // non-null.
                        grouponTimer?.setOnCountDownListener(GroupBuyCountDownListener(this))

                    } else if (goodsDetailEntity.isLimitTimeBuying == "1" && goodsDetailEntity.limitTimeBuyingItemDTO != null && goodsDetailEntity.limitTimeBuyingDTO != null) {
                        // Limit-time card: the label falls back to "限时特价" when it is blank. The
                        // member or regular minimum is chosen as in the group-buy card, and "起" is
                        // added when min and max differ.
                        layout_groupon.visibility = View.GONE
                        layout_limit_time_buying.visibility = View.VISIBLE
                        val limitTimeBuyingDTO = goodsDetailEntity.limitTimeBuyingDTO!!
                        val limitTimeBuyingItemDTO = goodsDetailEntity.limitTimeBuyingItemDTO!!
                        tv_limit_time_buying_price.text = ""
                        tv_limit_time_buying_price.append(
                            if (!TextUtils.isEmpty(limitTimeBuyingDTO.label)) limitTimeBuyingDTO.label
                            else "限时特价"
                        )
                        tv_limit_time_buying_price.append("￥")
                        // The member price is used only for member users and only when its minimum
                        // is positive.
                        if (KiddolApp.isMemberUser() && limitTimeBuyingItemDTO.minLimitMemberPrice > 0) {
                            tv_limit_time_buying_price.append(
                                LightSpanString.getTextSizeString(
                                    TextFormat.formatDoubleMaxTwoDecimal(
                                        limitTimeBuyingItemDTO.minLimitMemberPrice / 100
                                    ), 23f
                                )
                            )
                            if (limitTimeBuyingItemDTO.minLimitMemberPrice != limitTimeBuyingItemDTO.maxLimitMemberPrice) {
                                tv_limit_time_buying_price.append("起")
                            }
                        } else {
                            tv_limit_time_buying_price.append(
                                LightSpanString.getTextSizeString(
                                    TextFormat.formatDoubleMaxTwoDecimal(
                                        limitTimeBuyingItemDTO.minLimitPrice / 100
                                    ), 23f
                                )
                            )
                            if (limitTimeBuyingItemDTO.minLimitPrice != limitTimeBuyingItemDTO.maxLimitPrice) {
                                tv_limit_time_buying_price.append("起")
                            }
                        }

                        // While the sale runs, tv_new_price is hidden so only the sale price
                        // shows, the countdown digits turn orange_300, and the timer counts down
                        // to the end.
                        if (limitTimeBuyingDTO.nowTime > limitTimeBuyingDTO.startTime && limitTimeBuyingDTO.nowTime < limitTimeBuyingDTO.endTime) {
                            tv_new_price.visibility = View.GONE
                            layout_limit_time_buying.setBackgroundResource(R.drawable.bg_gradient_h_orange)
                            tv_limit_time_buying_type.text = "距结束还剩"
                            tv_limit_time_buying_hh.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_orange_300
                                )
                            )
                            tv_limit_time_buying_mm.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_orange_300
                                )
                            )
                            tv_limit_time_buying_ss.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_orange_300
                                )
                            )
                            limitTimeBuyTimer = KiddolActivityCountDownTimer(
                                this,
                                limitTimeBuyingDTO.endTime - limitTimeBuyingDTO.nowTime,
                                1000
                            )
                            limitTimeBuyTimer?.start()
                        } else if (limitTimeBuyingDTO.nowTime < limitTimeBuyingDTO.startTime) {
                            // Before the sale starts, the regular retail price is rendered again
                            // by the same single-or-range rule as above. It sits beside a yellow
                            // card whose digits use orange_400 and whose timer counts down to the
                            // start.
                            tv_new_price.visibility =
                                if (goodsDetailEntity.isShowRetailPrice) View.VISIBLE else View.GONE
                            tv_new_price.text = ""
                            tv_new_price.append(goodsDetailEntity.retailPriceDesc)
                            if (goodsDetailEntity.retailPrice == goodsDetailEntity.maxRetailPrice || goodsDetailEntity.maxRetailPrice <= 0) {
                                tv_new_price.append(
                                    LightSpanString.getTextSizeString(
                                        TextFormat.formatDoubleMaxTwoDecimal(
                                            goodsDetailEntity.retailPrice / 100
                                        ).toString(), 25f
                                    )
                                )
                            } else {
                                tv_new_price.append(
                                    LightSpanString.getTextSizeString(
                                        "${TextFormat.formatDoubleMaxTwoDecimal(goodsDetailEntity.retailPrice / 100)}~${
                                            TextFormat.formatDoubleMaxTwoDecimal(
                                                goodsDetailEntity.maxRetailPrice / 100
                                            )
                                        }", 25f
                                    )
                                )
                            }

                            layout_limit_time_buying.setBackgroundResource(R.drawable.bg_gradient_h_yellow)
                            tv_limit_time_buying_type.text = "距开始还剩"
                            tv_limit_time_buying_hh.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_orange_400
                                )
                            )
                            tv_limit_time_buying_mm.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_orange_400
                                )
                            )
                            tv_limit_time_buying_ss.setTextColor(
                                ContextCompat.getColor(
                                    this,
                                    R.color.color_orange_400
                                )
                            )
                            limitTimeBuyTimer = KiddolActivityCountDownTimer(
                                this,
                                limitTimeBuyingDTO.startTime - limitTimeBuyingDTO.nowTime,
                                1000
                            )
                            limitTimeBuyTimer?.start()
                        } else if (limitTimeBuyingDTO.nowTime > limitTimeBuyingDTO.endTime) {
                            layout_limit_time_buying.visibility = View.GONE
                        }
                        // Attached the same way as the group-buy listener, and only when
                        // limitTimeBuyTimer is non-null.
                        limitTimeBuyTimer?.setOnCountDownListener(LimitTimeBuyingCountDownListener(this))
                    } else {
                        // When neither promotion applies, both cards are hidden and no promotion
                        // timer is started in this load.
                        layout_limit_time_buying.visibility = View.GONE
                        layout_groupon.visibility = View.GONE
                    }
                    // The tag image is loaded and shown only when tagUrl is non-empty.
                    if (!TextUtils.isEmpty(goodsDetailEntity.tagUrl)) {
                        GlideImageLoader.displayImage(this, goodsDetailEntity.tagUrl, iv_tag)
                        iv_tag.visibility = View.VISIBLE
                    } else {
                        iv_tag.visibility = View.GONE
                    }
                    tv_name.text = goodsDetailEntity.itemName
                    // New goods get an extra drawable inserted into the name.
                    if (goodsDetailEntity.isNew) {
                        tv_name.insertDrawable(R.drawable.ic_newly_tab)
                    }
                    // A long press copies the full item name to the clipboard and confirms with a
                    // toast. Returning true consumes the event.
                    tv_name.setOnLongClickListener { v ->
                        copyTextIntoClipboard(goodsDetailEntity.itemName)
                        ToastUtil.showShortToast("复制成功")
                        true
                    }
                    // Shows an empty label when the response has no merchant object.
                    tv_warehouse.text = goodsDetailEntity.merchantDTO?.merchantName ?: ""
                    // SKUs are preselected only if every specification has exactly one value. The
                    // first specification with more or zero values clears the map and stops the
                    // loop. For example, [颜色:{红}, 尺码:{S,M}] first stores 颜色=红 and then clears it
                    // at 尺码, so nothing is preselected.
                    if (goodsDetailEntity.skuShowDTOS.size > 0) {
                        for (skuItem in goodsDetailEntity.skuShowDTOS) {
                            if (skuItem.specificationValues.size == 1) {
                                mSelectedSkus[skuItem.specificationName] =
                                    skuItem.specificationValues[0]
                            } else {
                                mSelectedSkus.clear()
                                break
                            }
                        }
                    }
                    // Runs even when nothing was preselected, so the prompt lists this product's
                    // specification names.
                    updateSkuText()
                    // Service names are joined with "|"; for example, ["正品保障","七天无理由"] gives
                    // "正品保障|七天无理由". An empty list gives an empty label.
                    goodsDetailEntity.itemServiceDTOS.let { services ->
                        val stringBuilder = StringBuilder()
                        if (services.size > 0) {
                            for (i in services.indices) {
                                if (i != 0) {
                                    stringBuilder.append("|")
                                }
                                stringBuilder.append(services[i].serviceName)
                            }
                        }
                        tv_services.text = stringBuilder.toString()
                    }
                    // The warm prompt row appears only when the text is non-empty, with a fixed
                    // prefix.
                    if (!TextUtils.isEmpty(goodsDetailEntity.warmPrompt)) {
                        layout_warm.visibility = View.VISIBLE
                        ex_warm.setContent("温馨提示: ${goodsDetailEntity.warmPrompt}", 0, 5)
                    } else {
                        layout_warm.visibility = View.GONE
                    }
                    // The brand row is filled only when brandDTO exists. Otherwise its views keep
                    // their previous content.
                    val brand = goodsDetailEntity.brandDTO
                    if (brand != null) {
                        GlideImageLoader.displayImage(this, brand.pictureUrl, iv_brand)
                        tv_brand.text = brand.name
                        tv_brand_country.text = brand.country
                    }

                    // The share label is reset to "立即分享" on every successful load.
                    tv_share.text = "立即分享"

                    // Cleared before the new page loads because onLoadResource() appends every
                    // image URL the page fetches. Without this, a reload would keep the old URLs.
                    mDetailImgs.clear()
                    if (goodsDetailEntity.itemDetailResourceDTO != null && !TextUtils.isEmpty(
                            goodsDetailEntity.itemDetailResourceDTO!!.path
                        )
                    ) {
                        ll_good_detail.visibility = View.VISIBLE
                        webView_goods_detail.visibility = View.VISIBLE
                        // Loading the detail path is what triggers onLoadResource(), and through
                        // it the collection of image URLs.
                        webView_goods_detail.loadUrl(goodsDetailEntity.itemDetailResourceDTO!!.path)
                    } else {
                        ll_good_detail.visibility = View.GONE
                        webView_goods_detail.visibility = View.GONE
                    }
                }
            } else {
                // Error codes: 7005 asks the user to upgrade the app, and any other non-200 code
                // says the goods are expired or missing.
                layout_empty.visibility = View.VISIBLE
                if (it.code == 7005) {
                    tv_empty_tip.text = "版本过低，请升级"
                } else {
                    tv_empty_tip.text = "商品过期不存在"
                }
            }
        }
        // Caches the share info only when it carries a QR code, then calls shareGoods() again.
        // That second call finds the cached code and opens the dialog instead of sending another
        // request. An empty code caches nothing and shows no dialog.
        mViewModel.shareInfo.observe(this) {
            if (!TextUtils.isEmpty(it.shareQrcode)) {
                mShareInfo = it
                shareGoods()
            }
        }
        // The featured block is shown only for code 200 with a non-empty list. The button opens a
        // dialog with the items of the first featured entry, while tapping a list item uses that
        // item's own list through the adapter listener.
        mViewModel.goodsFeaturedResult.observe(this) { result ->
            if (result.code == 200 && result.data != null && (result.data as List<GoodsFeaturedEntity>).size > 0) {
                layout_featured.visibility = View.VISIBLE
                mFeaturedAdapter.setNewInstance(result.data?.toMutableList())
                btn_featured.setOnClickListener {
                    // Indexing [0] cannot fail here because the list was checked to be non-empty
                    // before this listener was set.
                    val dialog = FeaturedDialog.newInstance(result.data!![0].itemDTOS)
                    dialog.show(supportFragmentManager, "FEATURED")
                }
            } else {
                layout_featured.visibility = View.GONE
            }
        }
    }

    /**
     * Builds the SKU row text. With a selection, the title is "已选" and the values are joined by
     * commas in map order; for example, {颜色=红, 尺码=L} gives "红,L". Without one, the title is "选择"
     * and the text prompts for the specification names, using "、" between the middle names and "和"
     * before the last. [颜色, 尺码, 款式] gives "请选择颜色、尺码和款式", and two names give "请选择颜色和尺码". Before any
     * detail loads, the text is empty.
     */
    fun updateSkuText() {
        val builder = StringBuilder()
        if (mSelectedSkus.isNotEmpty()) {
            tv_sku_title.text = "已选"
            val list = mutableListOf<String>()
            mSelectedSkus.forEach {
                list.add(it.value)
            }
            if (list.size == 1) {
                builder.append(list[0])
            } else {
                for (i in 0 until list.size) {
                    if (i == 0) {
                        builder.append(list[i])
                    } else {
                        builder.append(",${list[i]}")
                    }
                }
            }
        } else {
            tv_sku_title.text = "选择"
            if (mGoodsDetail != null) {
                val skuShows = mGoodsDetail!!.skuShowDTOS
                if (skuShows.size > 0) {
                    if (skuShows.size == 1) {
                        builder.append("请选择${skuShows[0].specificationName}")
                    } else {
                        for (i in skuShows.indices) {
                            when (i) {
                                0 -> builder.append("请选择${skuShows[i].specificationName}")
                                skuShows.size - 1 -> builder.append("和${skuShows[i].specificationName}")
                                else -> builder.append("、${skuShows[i].specificationName}")
                            }
                        }
                    }
                }
            } else {
                builder.append("")
            }
        }
        tv_sku.text = builder.toString()
    }

    /**
     * The pull-to-refresh gesture runs the same refresh() as the first load. The spinner is
     * stopped by the detail observer and by the callback in requireGoodsDetail().
     */
    private fun initSwipe() {
        swipe_refresh.setOnRefreshListener {
            refresh()
        }
    }

    private fun requireGoodsFeatured() {
        mViewModel.goodsFeatured(mGoodsId)
    }

    /**
     * Does nothing before the detail has loaded. Without a cached QR code it only requests one,
     * and the dialog opens when the shareInfo observer calls back. The scene string joins the
     * goods id, a fixed 1, the invitation code and the user id with underscores; for example,
     * goods "88", code "AB" and user "7" give "88_1_AB_7". The page path uses the loaded goods' id
     * rather than mGoodsId.
     */
    private fun shareGoods() {
        if (mGoodsDetail != null) {
            if (TextUtils.isEmpty(mShareInfo.shareQrcode)) {
                mViewModel.getShareQrcode(
                    "${mGoodsId}_1_${Setting.userInfo.invitationCode}_${Setting.userInfo.userId}",
                    "1",
                    "pagesA/detail/index?id=${mGoodsDetail!!.id}_1_${Setting.userInfo.invitationCode}",
                    "点击查看👉",
                    mGoodsDetail!!.itemName
                )
            } else {
                // During a running group buy, the share dialog receives an extra "1" argument.
                if (isInGroupon()) {
                    val dialog = KiddolShareDialog.newInstance(mGoodsDetail!!, mShareInfo, "1")
                    dialog.show(supportFragmentManager, "SHARE")
                } else {
                    val dialog =
                        KiddolShareDialog.newInstance(mGoodsDetail!!, mShareInfo)
                    dialog.show(supportFragmentManager, "SHARE")
                }

            }
        }
    }

    /**
     * True only when a detail is loaded whose group buy has both DTOs and a server nowTime
     * strictly inside (startTime, endTime). Equality at either end counts as not running.
     */
    private fun isInGroupon(): Boolean {
        if (mGoodsDetail != null && mGoodsDetail!!.isGroupon && mGoodsDetail!!.grouponTemplateDTO != null && mGoodsDetail!!.grouponItemDTO != null && mGoodsDetail!!.grouponTemplateDTO!!.nowTime > mGoodsDetail!!.grouponTemplateDTO!!.startTime && mGoodsDetail!!.grouponTemplateDTO!!.nowTime < mGoodsDetail!!.grouponTemplateDTO!!.endTime
        ) {
            return true
        }
        return false
    }

    /**
     * Cancels the old countdowns first, because the detail observer creates new timers and would
     * otherwise leave the earlier ones running. It then issues the detail and featured requests,
     * whose results arrive through the observers.
     */
    fun refresh() {
        limitTimeBuyTimer?.cancel()
        grouponTimer?.cancel()
        preSaleTimer?.cancel()
        requireGoodsDetail()
        requireGoodsFeatured()
    }

    /**
     * The callback passed to getGoodsDetail() also stops the refresh spinner. When it runs is
     * decided by the view model.
     */
    private fun requireGoodsDetail() {
        mViewModel.getGoodsDetail(mGoodsId) {
            swipe_refresh.isRefreshing = false
        }
    }

    /**
     * The indicator is shown only on the first call. Later calls reset its layout parameters
     * instead. Each call replaces the page listener of the previous one.
     */
    private fun refreshBanner(banners: List<String>) {
        // The cast holds for the list the detail observer builds, because mutableListOf() returns
        // an ArrayList on the JVM.
        val bannerImageAdapter = BannerImageAdapter(this, banners as ArrayList<String>)

        // The indicator's page count is 0 when the goods have no resources.
        slide_indicator.setNumber(banners.size)
        if (!isShowSlide) {
            slide_indicator.slidingIndicatorShow()
            isShowSlide = !isShowSlide
        } else {
            slide_indicator.setViewLayoutParams(0, 0f)
        }
        // A new adapter is built on every load rather than updating the previous one.
        view_pager.adapter = bannerImageAdapter as PagerAdapter?
        view_pager.clearOnPageChangeListeners()
        view_pager.addOnPageChangeListener(BannerPageChangeListener(this, banners, bannerImageAdapter))
    }

    private fun initFeatured() {
        // A horizontal, non-reversed list. The adapter starts empty and the featured observer
        // later replaces its data with setNewInstance().
        rv_featured.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mFeaturedAdapter =
            FeaturedAdapter(arrayListOf())
        // Tapping a featured item opens a dialog with the goods list that the adapter passes for
        // that item.
        mFeaturedAdapter.onFeaturedItemClickListener = (object :
            FeaturedAdapter.OnFeaturedItemClickListener {
            override fun onFeaturedItemClick(items: List<GoodsEntity>) {
                val dialog = FeaturedDialog.newInstance(items)
                dialog.show(supportFragmentManager, "FEATURED")
            }
        })
        rv_featured.adapter = mFeaturedAdapter
    }

    private fun initWebView() {
        val webSettings: WebSettings = webView_goods_detail.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true // 设置此属性，可任意比例缩放
        webSettings.loadWithOverviewMode = true // 和setUseWideViewPort(true)一起解决网页自适应问题
        webSettings.setSupportZoom(true) // 设置可以支持缩放
        webSettings.builtInZoomControls = true // 设置出现缩放工具
        webSettings.displayZoomControls = false
        webSettings.allowFileAccess = true // 允许访问文件
        webSettings.javaScriptCanOpenWindowsAutomatically =
            true // 支持通过JS打开新窗口
        webSettings.loadsImagesAutomatically = true // 支持自动加载图片
        // textZoom is a percentage of the default 100, so 200 draws page text at twice the normal
        // size.
        webSettings.textZoom = 200
        // Passing true also drops disk-cached files, so the detail page and its images are fetched
        // again.
        webView_goods_detail.clearCache(true)
        webView_goods_detail.webViewClient = object : WebViewClient() {

            // Called for every resource the page requests. A URL is kept only if it ends in .jpg,
            // .jpeg or .png, compared case-insensitively. "A.PNG" is kept, but "a.png?x=1" is not.
            // Repeated URLs are added again.
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                url?.let {
                    if (url.lowercase(Locale.ROOT).endsWith(".jpg") || url.lowercase(Locale.ROOT)
                            .endsWith(".jpeg") || url.lowercase(Locale.ROOT).endsWith(".png")
                    ) {
                        mDetailImgs.add(url)
                    }
                }
            }

            // After the page loads, injected scripts stretch every img and video to full width and
            // give each video controls and inline playback. The script results are ignored.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                webView_goods_detail.evaluateJavascript("""
                var imgs = document.getElementsByTagName("img")
                for (var i = 0; i < imgs.length; i++) {
                    imgs[i].setAttribute('width', '100%')
                }
                """) { }
                webView_goods_detail.evaluateJavascript("""
            var script = document.createElement('meta');"
                                    "script.name = 'viewport';"
                                    "script.content=\"width=device-width, user-scalable=no\";"
                                    "document.getElementsByTagName('head')[0].appendChild(script);"
""") { }
                webView_goods_detail.evaluateJavascript("""
                    var videos = document.getElementsByTagName("video")
                for (var i = 0; i < videos.length; i++) {
                    videos[i].setAttribute('width', '100%')
                    videos[i].setAttribute('controls', '')
                    videos[i].setAttribute('playsinline', 'true')
                    videos[i].setAttribute('webkit-playsinline', 'true')
                }
                """.trimIndent()) { }
            }
        }
    }

    /**
     * The timers are also cancelled here because each was constructed with this activity and may
     * still be counting when it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        limitTimeBuyTimer?.cancel()
        grouponTimer?.cancel()
        preSaleTimer?.cancel()
    }

    /**
     * Rebuilds a price label from b.tableList in order. Type "1" appends plain text, "2" appends
     * text at priceSize, and "3" makes the whole label open that value in WebViewActivity. The
     * click listener is reset first, so a link from an earlier load is dropped when the new
     * entries have none. For example, [("1","分享赚"),("2","5"),("3",url)] shows "分享赚5" and opens url
     * on tap. If there are several type "3" entries, the last one wins.
     */
    private fun updatePriceAndTip(textView: TextView, b: GoodPriceInfoBean, priceSize: Float = 15f) {
        textView.text = ""
        textView.setOnClickListener { }
        for (bean in b.tableList) {
            when (bean.type) {
                "1" -> {
                    textView.append(
                        bean.value
                    )
                }

                "2" -> {
                    textView.append(
                        LightSpanString.getTextSizeString(
                            bean.value,
                            priceSize
                        )
                    )
                }

                "3" -> {
                    textView.setOnClickListener {
                        WebViewActivity.open(this, bean.value)
                    }

                }
            }
        }
    }

    /**
     * Handles selection events from SkuDialog and keeps mSelectedSkus and the SKU row text in
     * step.
     */
    inner class SkuChooseChangeListener : SkuDialog.OnSkuChooseChangeListener {

        override fun onSkuSelectedCancel(
            specificationName: String,
            specificationValue: String
        ) {
            // Removes the entry only when the cancelled value is the one stored. Cancelling 颜色=蓝
            // while 颜色=红 is selected changes nothing.
            if (mSelectedSkus[specificationName] == specificationValue) {
                mSelectedSkus.remove(specificationName)
                updateSkuText()
            }
        }

        override fun onSkuSelected(
            specificationName: String,
            specificationValue: String,
            quantity: Int
        ) {
            // A new value for an existing name overwrites it in place and keeps its position in
            // the LinkedHashMap, so the row text order does not change.
            mSelectedSkus[specificationName] = specificationValue
            updateSkuText()
        }

        /**
         * Both promotion callbacks open another detail screen on top of this one, using activityId
         * as the goods id.
         */
        override fun onSkuLimitTimeBuying(activityId: String) {
            GoodsDetailActivity.open(
                this@GoodsDetailActivity,
                activityId
            )
        }

        override fun onSkuGroupBuy(activityId: String) {
            GoodsDetailActivity.open(
                this@GoodsDetailActivity,
                activityId
            )
        }
    }
}
