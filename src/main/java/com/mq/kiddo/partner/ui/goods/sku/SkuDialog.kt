/*
 * Shows a bottom sheet where the user picks one value per specification of a goods item, and keeps
 * a price header, the chosen-values text and the product image in step with that choice.
 * newInstance packs the goods, the current choice, a stock flag and an integer type into
 * arguments. onCreate reads them back, and onCreateView sizes the window, builds the views through
 * initViews and listens for price info from SkuViewModel. Each choice reported by SkuAdapter
 * replaces selectedSkus; setSkuTop then matches it to a SkuDTO, caches that in selectedSkuItem and
 * redraws the header, after which the stock flag is recomputed and the outside listener is told.
 * For goods flagged isNewPriceVersion, setSkuTop asks the view model for price info tagged by
 * queryItemMarkTypeList, and the observer fills the discount line when the answer arrives.
 */
package com.mq.kiddo.partner.ui.goods.sku

import android.annotation.SuppressLint
import android.content.Context.WINDOW_SERVICE
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.GoodPriceInfoBean
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.SkuDTO
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsBannerDetailActivity
import com.mq.kiddo.partner.ui.goods.viewmodel.SkuViewModel
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat

/**
 * Must be built through newInstance or with the same argument keys, because goods and selectedSkus
 * are lateinit, are filled from arguments in onCreate, and are read by every later method.
 * selectedSkus and selectedSkuItem change together on each choice, while type and goods are
 * assigned only in onCreate and stay fixed for the dialog's life.
 */
class SkuDialog : DialogFragment() {
    private lateinit var goods: GoodsEntity
    /**
     * Maps a specification name to its chosen value. setSkuText builds the display text in this
     * map's iteration order. A choice counts as complete only when it has as many entries as
     * goods.skuShowDTOS.
     */
    private lateinit var selectedSkus: Map<String, String>

    private lateinit var mViewModel: SkuViewModel
    /**
     * Starts from the IS_LACK argument. After each choice it becomes true when no SKU matches, or
     * when the matched stock is zero or below; groupon stock is used for that check inside an
     * active groupon.
     */
    private var isTypeLack: Boolean = false
    /**
     * Compared against the fixed codes 1, 2, 3, 5, 7, 9 and 10 to pick price labels and to decide
     * whether groupon pricing applies. It defaults to 1 when the argument is missing.
     */
    private var type: Int = 1
    /**
     * Read from the AMOUNT argument. newInstance does not put that key, so a dialog built there
     * keeps the default of 1.
     */
    private var num: Int = 1
    /**
     * The SKU matched by the last setSkuTop call, or null while the choice is incomplete or
     * matches no SKU. queryItemMarkTypeList and the stock check in initViews both read it, so
     * setSkuTop must run before them.
     */
    private var selectedSkuItem: SkuDTO? = null
    /**
     * Set by the host. Only onSkuChooseChange is called from this class, once per choice the
     * adapter reports.
     */
    var onSkuChooseChangeListener: OnSkuChooseChangeListener? = null

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the price-info result is held for as long as the dialog is.
        mViewModel = ViewModelProvider(this).get(SkuViewModel::class.java)

        // setStyle has to run before the dialog object is created, which is why it sits in
        // onCreate rather than onCreateView.
        setStyle(STYLE_NORMAL, R.style.bottomToTopDialogStyle)
        // Without arguments the lateinit fields stay unset, and the first read of selectedSkus or
        // goods during initViews throws. Callers therefore need newInstance.
        if (arguments != null) {
            goods = requireArguments().getSerializable("GOODS") as GoodsEntity
            // The SkuMap wrapper carries the starting choice. When that choice is already
            // complete, its SKU's price shows as soon as the view is built.
            val skuMap = requireArguments().getSerializable("SKUS") as SkuMap
            selectedSkus = skuMap.skuMap
            type = requireArguments().getInt("TYPE", 1)
            isTypeLack = requireArguments().getBoolean("IS_LACK", false)
            num = requireArguments().getInt("AMOUNT", 1)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The dialog already exists when onCreateView runs, so its window can be configured here
        // before the content view is attached.
        val dialog = dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            // A window feature must be requested before content is set on the dialog, which
            // happens only after onCreateView returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Tapping outside the sheet or pressing back dismisses it.
            dialog.setCanceledOnTouchOutside(true)
            dialog.setCancelable(true)
            val window = dialog.window
            if (window != null) {
                window.decorView.setPadding(0, 0, 0, 0)
                val layoutParams = window.attributes
                layoutParams.width = width
                val wm = requireActivity().getSystemService(WINDOW_SERVICE) as WindowManager
                val dm = DisplayMetrics()
                wm.defaultDisplay.getMetrics(dm)
                // Caps the height at three quarters of the screen. On a 2000-pixel screen the
                // limit is 1500. Any height below it, including the negative MATCH_PARENT and
                // WRAP_CONTENT constants, becomes WRAP_CONTENT; a height of 1500 or more is set to
                // exactly 1500.
                if (layoutParams.height < dm.heightPixels * 0.75) {
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                } else {
                    layoutParams.height = (dm.heightPixels * 0.75).toInt()
                }
                // Together with full width, zero decor padding and a transparent background, this
                // pins the sheet flush to the bottom edge.
                layoutParams.gravity = Gravity.BOTTOM
                window.setBackgroundDrawableResource(R.color.transparent)
                window.attributes = layoutParams
            }
        }
        // Inflated with a null parent, so the root's layout parameters do not come from a
        // container; the window settings above decide the sheet's size.
        val view = inflater.inflate(R.layout.dialog_goods_sku, null)
        // initViews runs before the observer below is registered, and through setSkuTop it may
        // already start a price query.
        initViews(view)
        // Receives the answer to querySkuPriceInfo. The result is read only for new-price-version
        // goods, and only entries whose index is "1" are drawn into tv_discount_price. A null
        // result or an older goods version hides that line instead.
        mViewModel.skuPriceInfoResult.observe(this@SkuDialog, {
            if (it != null) {
                if (goods.isNewPriceVersion) {
                    // The cast expects the view model to post a list of GoodPriceInfoBean. Each
                    // matching entry rewrites the same TextView, so when there are several, the
                    // last one stays.
                    val goodPriceInfoBeans = it as MutableList<GoodPriceInfoBean>
                    goodPriceInfoBeans.forEach { bean ->
                        if (bean.index == "1") {        //折扣价
                            view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.VISIBLE
                            updatePriceAndTip(view.findViewById(R.id.tv_discount_price), bean)
                        }
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                }
            } else {
                view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
            }
        })
        return view
    }

    private fun initViews(view: View) {
        // Fills selectedSkuItem from the starting choice and draws the header before the adapter
        // and listeners are wired.
        setSkuTop(view)

        val tvSku = view.findViewById<TextView>(R.id.tv_sku)
        // Shows the chosen values, or a prompt naming every specification when the starting choice
        // is empty.
        setSkuText(selectedSkus, tvSku)

        val rvSku = view.findViewById<RecyclerView>(R.id.recyclerView_sku)
        rvSku.layoutManager = LinearLayoutManager(requireContext())
        var skuShowsMap: MutableMap<String, String> = LinkedHashMap()
        if (goods.skuShowDTOS.size > 0) {
            goods.skuShowDTOS.forEach {
                skuShowsMap[it.specificationName] = ""
            }
        }
        // Groupon pricing applies only when the goods is a groupon with a template, the template's
        // nowTime lies strictly between its startTime and endTime, and type is 7, 9 or 10. The
        // same value goes to the adapter and into the stock check below, so both judge the groupon
        // window the same way.
        val isInGroupon = if (goods.isGroupon && goods.grouponTemplateDTO != null)
            goods.grouponTemplateDTO!!.startTime < goods.grouponTemplateDTO!!.nowTime && goods.grouponTemplateDTO!!.endTime > goods.grouponTemplateDTO!!.nowTime && (type == 7 || type == 9 || type == 10)
        else false
        // The adapter receives the starting choice so it can mark it. It reports each change with
        // the full new map.
        val adapter = SkuAdapter(goods.skuShowDTOS, goods.skuDTOS, selectedSkus, isInGroupon)
        adapter.setOnSkuChooseListener(object : SkuAdapter.OnSkuChooseListener {
            override fun onSkuChoose(skuSelectMap: Map<String, String>, isLack: Boolean) {
                // Replaced before setSkuTop runs, because getSelectedSku reads this field rather
                // than any argument.
                selectedSkus = skuSelectMap
                setSkuText(skuSelectMap, view.findViewById(R.id.tv_sku))
                setSkuTop(view)
                // This runs after setSkuTop, which refreshes selectedSkuItem from the new choice,
                // so the stock check uses the SKU just matched. With no full match, the choice
                // counts as lacking stock. Inside a groupon window the groupon stock is read
                // instead of the plain stock when the SKU carries a grouponSkuDTO.
                isTypeLack = if (selectedSkuItem != null) if (isInGroupon && selectedSkuItem!!.grouponSkuDTO != null) selectedSkuItem!!.grouponSkuDTO!!.useInventory <= 0 else selectedSkuItem!!.useInventory <= 0 else true
                // The listener gets the adapter's own isLack value, not the isTypeLack computed
                // just above.
                onSkuChooseChangeListener?.onSkuChooseChange(skuSelectMap, isLack)
            }
        })
        rvSku.adapter = adapter
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        // Uses the goods' first image, not the SKU's. Because this runs after setSkuTop, the click
        // listener set below replaces the one setSkuTop set, until the next choice calls setSkuTop
        // again.
        var goodsPhoto = ""
        if (goods.resourceDTOS.size > 0) {
            goodsPhoto = goods.resourceDTOS[0].path
        }

        val resourceList = ArrayList<String>()
        resourceList.add(goodsPhoto)
        view.findViewById<ImageView>(R.id.iv_goods).setOnClickListener {
            GoodsBannerDetailActivity.open(requireContext(), resourceList, 0)
        }
    }

    /**
     * Redraws the header from the current choice and is the only place selectedSkuItem is
     * assigned. With a matched SKU it shows that SKU's prices in one of three modes, tried in
     * order: groupon, limit-time, then normal. With no match it shows goods-level prices, as
     * ranges where the minimum and maximum differ. The same views are reused across calls, so each
     * mode switches the other modes' views off.
     */
    @SuppressLint("SetTextI18n")
    private fun setSkuTop(view: View) {
        val skuDTO = getSelectedSku()
        selectedSkuItem = skuDTO
        if (skuDTO != null) {
            var goodsPhoto = ""
            // Groupon mode needs the same window and type test as isInGroupon in initViews, plus a
            // grouponSkuDTO on this SKU. An SKU without one falls through to limit-time or normal
            // mode, even during an active groupon.
            if (goods.isGroupon && goods.grouponTemplateDTO != null && goods.grouponTemplateDTO!!.startTime < goods.grouponTemplateDTO!!.nowTime && goods.grouponTemplateDTO!!.endTime > goods.grouponTemplateDTO!!.nowTime && selectedSkuItem!!.grouponSkuDTO != null && (type == 9 || type == 7 || type == 10)) {
                view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.layout_normal_price).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red_200))
                val grouponSkuDTO = selectedSkuItem!!.grouponSkuDTO!!
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).text = ""
                // The header reads the template tag, then "￥", then the price in a larger 22-unit
                // span.
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(goods.grouponTemplateDTO!!.tag)
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append("￥")
                // Members see the groupon member price when it is above zero; everyone else sees
                // the groupon sale price. Every price in this class is divided by 100 before being
                // formatted to at most two decimals.
                if (KiddolApp.isMemberUser() && grouponSkuDTO.memberPrice > 0) {
                    view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(LightSpanString.getTextSizeString(TextFormat.formatDoubleMaxTwoDecimal(grouponSkuDTO.memberPrice / 100), 22F))
                } else {
                    view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(LightSpanString.getTextSizeString(TextFormat.formatDoubleMaxTwoDecimal((grouponSkuDTO.salePrice / 100).toDouble()), 22F))
                }
                // The K-gold line needs all three of these: a KA member, a subsidy above zero and
                // the goods' kSubPrice flag. If any one is missing, the line is hidden.
                if (KiddolApp.isKaMember() && grouponSkuDTO.maxProfitSubsidizePrice > 0) {
                    if (goods.kSubPrice) {
                        view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_sub_price).text = "可得K金" + TextFormat.formatDoubleMaxTwoDecimal(grouponSkuDTO.maxProfitSubsidizePrice / 100)
                    } else {
                        view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                }
                // For new-price-version goods this re-hides layout_original, which was just shown
                // above. querySkuPriceInfo then starts the request whose answer the observer in
                // onCreateView turns into the discount line.
                if (goods.isNewPriceVersion) {
                    view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.GONE
                    querySkuPriceInfo(selectedSkuItem!!.id, queryItemMarkTypeList())
                    // For type 5 the plain sale price always appears as a secondary line. For
                    // other types it appears only for members with a member price above zero.
                    if (type == 5) {
                        view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                    } else {
                        if (KiddolApp.isMemberUser() && selectedSkuItem!!.memberPrice > 0) {
                            view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                        } else {
                            view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.GONE
                        }
                    }
                } else {
                    // Older goods keep layout_original and the coupon line visible and do not
                    // query price info here.
                    view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.VISIBLE
                    if (type == 5) {
                        view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                    } else {
                        if (KiddolApp.isMemberUser() && selectedSkuItem!!.memberPrice > 0) {
                            view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                        } else {
                            view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.GONE
                        }
                    }
                }
            } else if (goods.isLimitTimeBuying == "1" && selectedSkuItem!!.limitTimeBuyingSkuDTO != null) {
                view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.layout_normal_price).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).visibility = View.VISIBLE
                val limitTimeBuyingSkuDTO = selectedSkuItem!!.limitTimeBuyingSkuDTO!!
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).text = ""
                // Uses the activity label when limitTimeBuyingDTO exists and its label is
                // non-empty; otherwise it uses the fixed fallback text.
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(if (!TextUtils.isEmpty(if (goods.limitTimeBuyingDTO != null) goods.limitTimeBuyingDTO!!.label else null)) goods.limitTimeBuyingDTO!!.label else "限时特价")
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append("￥")
                // Follows the same member rule as groupon mode, using the limit member price and
                // the limit price.
                if (KiddolApp.isMemberUser() && limitTimeBuyingSkuDTO.limitMemberPrice > 0) {
                    view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(LightSpanString.getTextSizeString(TextFormat.formatDoubleMaxTwoDecimal(limitTimeBuyingSkuDTO.limitMemberPrice / 100), 22F))
                } else {
                    view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(LightSpanString.getTextSizeString(TextFormat.formatDoubleMaxTwoDecimal(limitTimeBuyingSkuDTO.limitPrice / 100), 22F))
                }
                if (KiddolApp.isKaMember() && limitTimeBuyingSkuDTO.limitSubsidizePrice > 0) {
                    if (goods.kSubPrice) {
                        view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_sub_price).text = "可得K金" + TextFormat.formatDoubleMaxTwoDecimal(limitTimeBuyingSkuDTO.limitSubsidizePrice / 100)
                    } else {
                        view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                }
                // Same per-version handling as groupon mode: new-price-version goods hide the
                // original and coupon lines and query price info, while older goods keep those
                // lines.
                if (goods.isNewPriceVersion) {
                    view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.GONE
                    querySkuPriceInfo(selectedSkuItem!!.id, queryItemMarkTypeList())
                    if (type == 5) {
                        view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                    } else {
                        if (KiddolApp.isMemberUser() && selectedSkuItem!!.memberPrice > 0) {
                            view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                        } else {
                            view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.GONE
                        }
                    }
                } else {
                    view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.VISIBLE
                    if (type == 5) {
                        view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                    } else {
                        if (KiddolApp.isMemberUser() && selectedSkuItem!!.memberPrice > 0) {
                            view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                        } else {
                            view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.GONE
                        }
                    }
                }
            } else {
                // Normal mode for new-price-version goods. The main price is the SKU's sale price,
                // prefixed by goods.retailPriceDesc for types 1, 2 and 3 and by "￥" for other
                // types.
                if (goods.isNewPriceVersion) {
                    view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.GONE
                    querySkuPriceInfo(selectedSkuItem!!.id, queryItemMarkTypeList())

                    if (type == 1 || type == 2 || type == 3) {
                        view.findViewById<TextView>(R.id.tv_price).text = ""
                        view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString(goods.retailPriceDesc, 15F))
                        view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100))
                    } else {
                        view.findViewById<TextView>(R.id.tv_price).text = ""
                        view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                        view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100))
                        view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.GONE
                    }
                } else {
                    view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.VISIBLE
                    // For older goods, a member with a member price above zero sees that price as
                    // the main price and the sale price as a secondary line. Everyone else sees
                    // only the sale price.
                    if (KiddolApp.isMemberUser() && selectedSkuItem!!.memberPrice > 0) {
                        view.findViewById<TextView>(R.id.tv_price).text = ""
                        view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                        view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.memberPrice / 100))
                        view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100)}"
                    } else {
                        view.findViewById<TextView>(R.id.tv_price).text = ""
                        view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                        view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.salePrice / 100))
                        view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.GONE
                    }
                }

                // Switches back from the limit-time header to the normal price row, undoing what
                // an earlier groupon or limit-time draw may have left.
                view.findViewById<LinearLayout>(R.id.layout_normal_price).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).visibility = View.GONE
                // Same three-part K-gold gate, here using this SKU's maxProfitSubsidizePrice.
                if (KiddolApp.isKaMember() && selectedSkuItem!!.maxProfitSubsidizePrice > 0) {
                    if (goods.kSubPrice) {
                        view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_sub_price).text = "可得K金" + TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.maxProfitSubsidizePrice / 100)
                    } else {
                        view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                }
            }

            // For older goods only, a non-member sees a member-price hint when the goods'
            // isOpenMemberPrice is "1" and this SKU has a member price above zero. In every other
            // case the hint is hidden.
            if (!goods.isNewPriceVersion) {
                if (!KiddolApp.isMemberUser()) {
                    if (goods.isOpenMemberPrice == "1") {
                        if (selectedSkuItem!!.memberPrice > 0) {
                            view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_member_sale).text = ""
                            view.findViewById<TextView>(R.id.tv_member_sale).append(LightSpanString.getTextSizeString("￥", 12F))
                            view.findViewById<TextView>(R.id.tv_member_sale).append(TextFormat.formatDoubleMaxTwoDecimal(selectedSkuItem!!.memberPrice / 100))
                        } else {
                            view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.GONE
                        }
                    } else {
                        view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.GONE
                    }
                } else {
                    view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.GONE
                }
            }

            // The SKU's own first image takes precedence; otherwise the goods' first image is
            // used.
            if (skuDTO.resourceDTOS.size > 0) {
                goodsPhoto = skuDTO.resourceDTOS[0].path
            } else {
                if (goods.resourceDTOS.size > 0) {
                    goodsPhoto = goods.resourceDTOS[0].path
                }
            }

            // The same single path is passed to the banner screen when the image is tapped, opened
            // at index 0.
            GlideImageLoader.displayCenterRoundCornerImage(requireContext(), goodsPhoto, 5, view.findViewById<ImageView>(R.id.iv_goods))

            val resourceList = ArrayList<String>()
            resourceList.add(goodsPhoto)
            view.findViewById<ImageView>(R.id.iv_goods).setOnClickListener {
                GoodsBannerDetailActivity.open(requireContext(), resourceList, 0)
            }
        } else {
            // No SKU matched. The groupon header here also needs grouponItemDTO, because it shows
            // item-level minimum prices rather than a single SKU's price.
            if (goods.isGroupon && goods.grouponTemplateDTO != null && goods.grouponItemDTO != null && goods.grouponTemplateDTO!!.startTime < goods.grouponTemplateDTO!!.nowTime && goods.grouponTemplateDTO!!.endTime > goods.grouponTemplateDTO!!.nowTime && (type == 7 || type == 9 || type == 10)) {
                view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.layout_normal_price).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red_200))
                val grouponItemDTO = goods.grouponItemDTO!!
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).text = ""
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(goods.grouponTemplateDTO!!.tag)
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append("￥")
                if (KiddolApp.isMemberUser() && grouponItemDTO.minMemberPrice > 0) {
                    view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(
                            LightSpanString.getTextSizeString(
                                    TextFormat.formatDoubleMaxTwoDecimal(grouponItemDTO.minMemberPrice / 100),
                                    22F))
                    // When the minimum and maximum differ, the suffix "起" follows the minimum
                    // price. For example, a minimum of 1000 and a maximum of 1500 show 1000
                    // divided by 100 plus the suffix; equal values show the price alone.
                    if (grouponItemDTO.minMemberPrice != grouponItemDTO.maxMemberPrice) {
                        view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append("起")
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(
                            LightSpanString.getTextSizeString(
                                    TextFormat.formatDoubleMaxTwoDecimal(grouponItemDTO.minSalePrice / 100),
                                    22F))
                    if (grouponItemDTO.minSalePrice != grouponItemDTO.maxSalePrice) {
                        view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append("起")
                    }
                }
            } else if (goods.isLimitTimeBuying == "1" && goods.limitTimeBuyingItemDTO != null && goods.limitTimeBuyingDTO != null) {
                view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                view.findViewById<LinearLayout>(R.id.layout_normal_price).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).visibility = View.VISIBLE
                val limitTimeBuyingDTO = goods.limitTimeBuyingDTO!!
                val limitTimeBuyingItemDTO = goods.limitTimeBuyingItemDTO!!
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).text = ""
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(if (!TextUtils.isEmpty(limitTimeBuyingDTO.label)) limitTimeBuyingDTO.label else "限时特价")
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append("￥")
                if (KiddolApp.isMemberUser() && limitTimeBuyingItemDTO.minLimitMemberPrice > 0) {
                    view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(LightSpanString.getTextSizeString(TextFormat.formatDoubleMaxTwoDecimal(limitTimeBuyingItemDTO.minLimitMemberPrice / 100), 22F))
                    if (limitTimeBuyingItemDTO.minLimitMemberPrice != limitTimeBuyingItemDTO.maxLimitMemberPrice) {
                        view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append("起")
                    }
                } else {
                    view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append(LightSpanString.getTextSizeString(TextFormat.formatDoubleMaxTwoDecimal(limitTimeBuyingItemDTO.minLimitPrice / 100), 22F))
                    if (limitTimeBuyingItemDTO.minLimitPrice != limitTimeBuyingItemDTO.maxLimitPrice) {
                        view.findViewById<TextView>(R.id.tv_limit_time_buying_price).append("起")
                    }
                }
            } else {
                // Shows a range. When maxRetailPrice is zero or below, or equals retailPrice, only
                // retailPrice is shown; otherwise the two values, each divided by 100, are joined
                // by "~".
                view.findViewById<LinearLayout>(R.id.layout_normal_price).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_limit_time_buying_price).visibility = View.GONE
                if (goods.isNewPriceVersion) {
                    view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE

                    if (type == 1 || type == 2 || type == 3) {
                        if (goods.retailPrice == goods.maxRetailPrice || goods.maxRetailPrice <= 0) {
                            view.findViewById<TextView>(R.id.tv_price).text = ""
                            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString(goods.retailPriceDesc, 15F))
                            view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(goods.retailPrice / 100))
                        } else {
                            view.findViewById<TextView>(R.id.tv_price).text = ""
                            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString(goods.retailPriceDesc, 15F))
                            view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(goods.retailPrice / 100) + "~" + TextFormat.formatDoubleMaxTwoDecimal(goods.maxRetailPrice / 100))
                        }
                    } else {
                        if (goods.retailPrice == goods.maxRetailPrice || goods.maxRetailPrice <= 0) {
                            view.findViewById<TextView>(R.id.tv_price).text = ""
                            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                            view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(goods.retailPrice / 100))
                        } else {
                            view.findViewById<TextView>(R.id.tv_price).text = ""
                            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                            view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(goods.retailPrice / 100) + "~" + TextFormat.formatDoubleMaxTwoDecimal(goods.maxRetailPrice / 100))
                        }
                    }
                } else {
                    view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                    // Both sub-branches below end with the coupon line hidden, overriding the
                    // VISIBLE set here.
                    view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE

                    // A member with a goods member price above zero sees the member price or
                    // member range, under the same equal-or-non-positive-maximum rule. Everyone
                    // else sees the retail price or range.
                    if (KiddolApp.isMemberUser() && goods.memberPrice > 0) {
                        if (goods.memberPrice == goods.maxMemberPrice || goods.maxMemberPrice <= 0) {
                            view.findViewById<TextView>(R.id.tv_price).text = ""
                            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                            view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(goods.memberPrice / 100))
                        } else {
                            view.findViewById<TextView>(R.id.tv_price).text = ""
                            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                            view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(goods.memberPrice / 100) + "~" + TextFormat.formatDoubleMaxTwoDecimal(goods.maxMemberPrice / 100))
                        }

                        view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.GONE
                    } else {
                        if (goods.retailPrice == goods.maxRetailPrice || goods.maxRetailPrice <= 0) {
                            view.findViewById<TextView>(R.id.tv_price).text = ""
                            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                            view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(goods.retailPrice / 100))
                        } else {
                            view.findViewById<TextView>(R.id.tv_price).text = ""
                            view.findViewById<TextView>(R.id.tv_price).append(LightSpanString.getTextSizeString("￥", 15F))
                            view.findViewById<TextView>(R.id.tv_price).append(TextFormat.formatDoubleMaxTwoDecimal(goods.retailPrice / 100) + "~" + TextFormat.formatDoubleMaxTwoDecimal(goods.maxRetailPrice / 100))
                        }

                        view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.GONE
                    }
                }
            }

            // Goods-level member-price hint for non-members, using the same range rule and a
            // 10-unit currency span where the SKU path uses 12. Unlike the SKU path, it runs for
            // both price versions.
            if (!KiddolApp.isMemberUser()) {
                if (goods.isOpenMemberPrice == "1") {
                    if (goods.memberPrice > 0) {
                        view.findViewById<TextView>(R.id.tv_member_sale).text = ""
                        view.findViewById<TextView>(R.id.tv_member_sale).append(LightSpanString.getTextSizeString("￥", 10F))
                        if (goods.memberPrice == goods.maxMemberPrice || goods.maxMemberPrice <= 0) {
                            view.findViewById<TextView>(R.id.tv_member_sale).append(TextFormat.formatDoubleMaxTwoDecimal(goods.memberPrice / 100))
                        } else {
                            view.findViewById<TextView>(R.id.tv_member_sale).append(TextFormat.formatDoubleMaxTwoDecimal(goods.memberPrice / 100) + "~" + TextFormat.formatDoubleMaxTwoDecimal(goods.maxMemberPrice / 100))
                        }
                        view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.VISIBLE
                    } else {
                        view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.GONE
                    }
                } else {
                    view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.GONE
                }
            } else {
                view.findViewById<LinearLayout>(R.id.layout_member_sale).visibility = View.GONE
            }

            // A member whose goods has a member price above zero gets the retail price or range as
            // a secondary line. Otherwise the line is hidden.
            if (KiddolApp.isMemberUser()) {
                view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.VISIBLE
                if (goods.memberPrice <= 0) {
                    view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.GONE
                } else {
                    if (goods.retailPrice == goods.maxRetailPrice || goods.maxRetailPrice <= 0) {
                        view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(goods.retailPrice / 100)}"
                    } else {
                        view.findViewById<TextView>(R.id.tv_sale_price).text = "售价￥${TextFormat.formatDoubleMaxTwoDecimal(goods.retailPrice / 100)}~${TextFormat.formatDoubleMaxTwoDecimal(goods.maxRetailPrice / 100)}"
                    }
                }
            } else {
                view.findViewById<TextView>(R.id.tv_sale_price).visibility = View.GONE
            }

            // K-gold here is the highest subsidy across the item. Inside an active groupon window
            // it comes from grouponItemDTO, otherwise from the goods, and it is still gated by
            // kSubPrice.
            if (KiddolApp.isKaMember()) {
                if (goods.isGroupon && goods.grouponTemplateDTO != null && goods.grouponItemDTO != null && goods.grouponTemplateDTO!!.startTime < goods.grouponTemplateDTO!!.nowTime && goods.grouponTemplateDTO!!.endTime > goods.grouponTemplateDTO!!.nowTime && (type == 7 || type == 9 || type == 10)) {
                    if (goods.grouponItemDTO!!.maxProfitSubsidizePrice > 0) {
                        if (goods.kSubPrice) {
                            view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_sub_price).text = "最高可得K金" + TextFormat.formatDoubleMaxTwoDecimal(goods.grouponItemDTO!!.maxProfitSubsidizePrice / 100)
                        } else {
                            view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                        }
                    } else {
                        view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                    }
                } else {
                    if (goods.maxProfitSubsidizePrice > 0) {
                        if (goods.kSubPrice) {
                            view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_sub_price).text = "最高可得K金" + TextFormat.formatDoubleMaxTwoDecimal(goods.maxProfitSubsidizePrice / 100)
                        } else {
                            view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                        }
                    } else {
                        view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
                    }
                }
            } else {
                view.findViewById<TextView>(R.id.tv_sub_price).visibility = View.GONE
            }

            // Without a matched SKU, only the goods' first image is shown and opened on tap.
            var goodsPhoto = ""
            if (goods.resourceDTOS.size > 0) {
                goodsPhoto = goods.resourceDTOS[0].path
            }

            GlideImageLoader.displayCenterRoundCornerImage(requireContext(), goodsPhoto, 5, view.findViewById<ImageView>(R.id.iv_goods))

            val resourceList = ArrayList<String>()
            resourceList.add(goodsPhoto)
            view.findViewById<ImageView>(R.id.iv_goods).setOnClickListener {
                GoodsBannerDetailActivity.open(requireContext(), resourceList, 0)
            }

            // Runs last, so for new-price-version goods it overrides the layout_original
            // visibility set by whichever header branch ran. It then queries price info at goods
            // level, passing an empty SKU id.
            if (goods.isNewPriceVersion) {
                view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.GONE
                querySkuPriceInfo("", queryItemMarkTypeList())
            } else {
                view.findViewById<LinearLayout>(R.id.layout_original).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.tv_discount_price).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_coupon_used_price).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Finds the SKU whose every specification matches the current choice, and tries only a
     * complete choice. With {Color: Red, Size: M} and two specification groups, an SKU with Red/L
     * fails on Size and one with Red/M is returned. With only {Color: Red} chosen the size check
     * fails and null is returned. The first full match in goods.skuDTOS order wins.
     */
    private fun getSelectedSku(): SkuDTO? {
        var tmpSkuDTO: SkuDTO? = null
        if (selectedSkus.size == goods.skuShowDTOS.size) {
            for (skuDTO in goods.skuDTOS) {
                var mark = true
                // return@forEach only skips to the next specification. Once mark is false nothing
                // sets it back, so a single mismatch or missing key rules the SKU out.
                skuDTO.specificationDTOS.forEach {
                    if (selectedSkus.containsKey(it.specificationName)) {
                        if (selectedSkus[it.specificationName] != it.specificationValue) {
                            mark = false
                            return@forEach
                        }
                    } else {
                        mark = false
                        return@forEach
                    }
                }
                if (mark) {
                    tmpSkuDTO = skuDTO
                    break
                }
            }
        }
        return tmpSkuDTO
    }

    /**
     * With a choice, its values are joined by commas in map order; {Color: Red, Size: M} gives
     * "Red,M", and a partial choice lists only what was chosen. With an empty choice, a prompt is
     * built from all specification names: one name gives the prefix plus that name, and A, B, C
     * give the prefix plus "A、B和C". No specifications and no choice leave the text empty.
     */
    private fun setSkuText(skuSelectMap: Map<String, String>, tvSku: TextView) {
        var skuString: StringBuilder = StringBuilder()
        if (skuSelectMap.isNotEmpty()) {
            val skuList: MutableList<String> = ArrayList()
            for ((key, value) in skuSelectMap) {
                skuList.add(value)
            }

            if (skuList.size == 1) {
                skuString.append(skuList[0])
            } else {
                for (i in skuList.indices) {
                    if (i == 0) {
                        skuString.append(skuList[i])
                    } else {
                        skuString.append(",${skuList[i]}")
                    }
                }
            }
        } else {
            if (goods.skuShowDTOS.size > 0) {
                if (goods.skuShowDTOS.size == 1) {
                    skuString.append("请选择" + goods.skuShowDTOS[0].specificationName)
                } else {
                    for (i in goods.skuShowDTOS.indices) {
                        if (i == 0) {
                            skuString.append("请选择" + goods.skuShowDTOS[i].specificationName)
                        } else if (i == goods.skuShowDTOS.size - 1) {
                            skuString.append("和" + goods.skuShowDTOS[i].specificationName)
                        } else {
                            skuString.append("、" + goods.skuShowDTOS[i].specificationName)
                        }
                    }
                }
            }
        }

        tvSku.text = skuString.toString()
    }

    /**
     * The answer does not come back here. It arrives through skuPriceInfoResult, which is observed
     * in onCreateView.
     */
    private fun querySkuPriceInfo(skuID: String, itemMarkTypeList: List<String>) {
        mViewModel.querySkuPriceInfo(goods.id, skuID, itemMarkTypeList)
    }

    /**
     * Clears the view, then walks tableList in order. Type "1" appends plain text, "2" appends
     * text in a span of priceSize (15 by default), and "3" makes the whole view open that entry's
     * value in WebViewActivity when tapped. Other types are ignored. With several "3" entries, the
     * listener set last stays.
     */
    private fun updatePriceAndTip(textView: TextView, priceInfo: GoodPriceInfoBean, priceSize: Float = 15F) {
        textView.text = ""
        priceInfo.tableList.forEach {
            when (it.type) {
                "1" -> {
                    textView.append(it.value)
                }
                "2" -> {
                    textView.append(LightSpanString.getTextSizeString(it.value, priceSize))
                }
                "3" -> {
                    textView.setOnClickListener { _ ->
                        WebViewActivity.open(requireContext(), it.value)
                    }
                }
            }
        }
    }

    /**
     * Builds the mark codes sent with the price query, one per condition met, in a fixed order.
     * For example, an active limit-time sale with goods.isNew set gives ["1", "3"]. When nothing
     * applies the list is ["0"], so it is never empty. Time windows are compared with the device
     * clock rather than the template nowTime that setSkuTop uses, and both bounds are strict.
     */
    private fun queryItemMarkTypeList(): List<String> {
        val nowTime = System.currentTimeMillis()
        val itemMarkTypeList: MutableList<String> = ArrayList()
        // The limit-time condition depends on whether an SKU is matched. With a matched SKU, its
        // limitTimeBuyingSkuDTO must exist; without one, the goods-level limitTimeBuyingItemDTO
        // and limitTimeBuyingDTO must both exist.
        if (selectedSkuItem != null) {
            if (goods.isLimitTimeBuying == "1" && selectedSkuItem!!.limitTimeBuyingSkuDTO != null) {
                if (nowTime > goods.limitTimeBuyingDTO!!.startTime && nowTime < goods.limitTimeBuyingDTO!!.endTime) {
                    itemMarkTypeList.add("1")
                }
            }
        } else {
            if (goods.isLimitTimeBuying == "1" && goods.limitTimeBuyingItemDTO != null && goods.limitTimeBuyingDTO != null) {
                if (nowTime > goods.limitTimeBuyingDTO!!.startTime && nowTime < goods.limitTimeBuyingDTO!!.endTime) {
                    itemMarkTypeList.add("1")
                }
            }
        }

        // The groupon code needs the window and a type of 7, 9 or 10, whether or not an SKU is
        // matched.
        if (goods.isGroupon && goods.grouponTemplateDTO != null && goods.grouponItemDTO != null) {
            if (goods.grouponTemplateDTO!!.startTime < nowTime && goods.grouponTemplateDTO!!.endTime > nowTime) {
                if (type == 7 || type == 9 || type == 10) {
                    itemMarkTypeList.add("2")
                }
            }
        }

        if (goods.isNew) {
            itemMarkTypeList.add("3")
        }

        if (goods.itemType == "2") {
            itemMarkTypeList.add("4")
        }

        if (goods.isMnPackage && goods.mnPackageDTO!!.startTime < nowTime && goods.mnPackageDTO!!.endTime > nowTime) {
            itemMarkTypeList.add("5")
        }

        if (itemMarkTypeList.isEmpty()) {
            itemMarkTypeList.add("0")
        }

        return itemMarkTypeList
    }

    /**
     * Every method has an empty default body, so a host overrides only what it needs. This class
     * calls only onSkuChooseChange.
     */
    interface OnSkuChooseChangeListener {
        fun onSkuChooseChange(skuSelectedMap: Map<String, String>, isLack: Boolean) {}
        fun onSkuSelectedCancel(specificationName: String, specificationValue: String) {}
        fun onSkuSelected(specificationName: String, specificationValue: String, quantity: Int) {}
        fun onSkuLimitTimeBuying(activityId: String) {}
        fun onSkuGroupBuy(activityId: String) {}
    }

    companion object {
        /**
         * Stores the keys onCreate reads, except AMOUNT. The goods and the choice go into the
         * Bundle as Serializable, and because fragment arguments are kept when the fragment is
         * recreated, the dialog can rebuild its state from them.
         */
        fun newInstance(goods: GoodsEntity, selectedSkus: SkuMap, isLack: Boolean, type: Int): SkuDialog {
            val args = Bundle()
            args.putSerializable("GOODS", goods)
            args.putSerializable("SKUS", selectedSkus)
            args.putBoolean("IS_LACK", isLack)
            args.putInt("TYPE", type)
            val fragment = SkuDialog()
            fragment.arguments = args
            return fragment
        }
    }

}
