/*
 * Shows the detail of one order. The order id and an optional businessTypeId come from the
 * launching Intent, and the view model is asked for either a dist or a flow detail. When the view
 * model's LiveData emits, the bean is cached and setupView fills the header, the price rows, the
 * commission sections and three inflated lists (goods, promotion rows, promotion users). eyeOpen
 * is shared state flipped from the toolbar menu, and each flip reruns setupView on the cached
 * bean, which rebuilds every nickname and commission text as either real values or "****". Money
 * is rendered as a 10f "¥" span followed by the formatted amount.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.DistSubOrderX
import com.mq.kiddo.partner.ui.main.manage.bean.OrderDetailBean
import com.mq.kiddo.partner.ui.main.manage.bean.PromotionDetail
import com.mq.kiddo.partner.ui.main.manage.bean.PromotionUser
import com.mq.kiddo.partner.ui.main.manage.viewmodel.OrderDetailViewModel
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.LightSpanString.getTextSizeString
import com.mq.kiddo.partner.util.hidePhone
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.lang.reflect.Type

class OrderDetailActivity : BaseVMActivity<OrderDetailViewModel>() {
    /**
     * Holds the last bean emitted by the view model and stays null until the first emission. A
     * menu toggle before that calls setupView(null), which does nothing.
     */
    private var mOrderDetailBean: OrderDetailBean? = null
    /**
     * When true, nicknames and commission amounts are shown; when false they are replaced with
     * "****". Only the hide/open menu items change it, and every read happens inside setupView or
     * the list builders it calls.
     */
    var eyeOpen = true

    override fun initView() {
        super.initView()
        setToolbarTitle("订单详情")
        // Each emission replaces the cached bean and renders it. Only after that is the loading
        // container swapped for the detail container, so the detail never appears half filled.
        mViewModel.orderDetailResult.observe(this, Observer {
            mOrderDetailBean = it
            setupView(it)
            container_detail.visibility = View.VISIBLE
            container_loading.visibility = View.GONE
        })

        // Copies whatever order id is currently displayed. Before any data arrives the text is
        // empty, so the copy and the toast are skipped.
        ic_copy.clickWithTrigger {
            val text = tv_order_id.text.toString()
            if (text.isNotEmpty()) {
                copyTextIntoClipboard(text)
                showToast("复制成功")
            }
        }
    }

    override fun initData() {
        super.initData()
        // A missing businessTypeId routes to the dist detail request, which sends only orderId. A
        // present businessTypeId routes to the flow detail request, which sends both keys. A null
        // or empty orderId sends no request in either branch, and the loading container then stays
        // visible.
        val orderId = intent.getStringExtra("orderId")
        val businessTypeId = intent.getStringExtra("businessTypeId")
        if (businessTypeId == null) {
            if (!orderId.isNullOrEmpty()) {
                mViewModel.getDistOrderDetail(HashMap<String, String>().apply {
                    this["orderId"] = orderId
                })
            }
        } else {
            if (!orderId.isNullOrEmpty()) {
                mViewModel.getFlowOrderDetail(HashMap<String, String>().apply {
                    this["orderId"] = orderId
                    this["businessTypeId"] = businessTypeId
                })
            }
        }
    }

    override fun viewModelClass(): Class<OrderDetailViewModel> {
        return OrderDetailViewModel::class.java
    }

    override fun layoutRes(): Int {
        return R.layout.activity_order_detail
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates the menu that supplies the hide and open items handled below.
        menuInflater.inflate(R.menu.toolbar_menu_order_list, menu)
        return true
    }

    /**
     * Each branch hides its own item and shows the other. Both branches flip eyeOpen rather than
     * setting it, then re-render the cached bean. Every item, including those not matched here,
     * still falls through to the superclass result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item.let {
            when (item.itemId) {
                R.id.hide -> {
                    toolbar.menu.findItem(R.id.hide).isVisible = false
                    toolbar.menu.findItem(R.id.open).isVisible = true
                    eyeOpen = !eyeOpen
                    setupView(mOrderDetailBean)
                }
                R.id.open -> {
                    toolbar.menu.findItem(R.id.hide).isVisible = true
                    toolbar.menu.findItem(R.id.open).isVisible = false
                    eyeOpen = !eyeOpen
                    setupView(mOrderDetailBean)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * A null bean skips all rendering, so views keep whatever they last showed.
     */
    private fun setupView(bean: OrderDetailBean?) {
        bean?.let {
            //跳转我的客户
            if (bean.sourceType == 2) {
                tv_user_tips.setTextColor(Color.parseColor("#FA550A"))
                tv_user_tips.paint.flags = Paint.UNDERLINE_TEXT_FLAG //下划线
                tv_user_tips.paint.isAntiAlias = true
                tv_user_tips.clickWithTrigger {
                    MyClientActivity.open(this, bean.userInfo?.distUserId ?: "")
                }
            } else {
                tv_user_tips.setTextColor(Color.parseColor("#8D8C8C"))
            }
            tv_order_id.text = bean.orderId
            // Status codes 0 to 4 map to labels, and an unknown code shows an empty status. Only
            // completed orders (3) use grey; every other code, including unknown ones, uses
            // orange.
            tv_status.text = when (bean.orderStatus) {
                0 -> "待付款"
                1 -> "待发货"
                2 -> "已发货"
                3 -> "已完成"
                4 -> "已关闭"
                else -> ""
            }
            if (bean.orderStatus == 3) {
                tv_status.setTextColor(Color.parseColor("#8D8C8C"))
            } else {
                tv_status.setTextColor(Color.parseColor("#FA550A"))
            }
            setUpGoods(container_goods, bean.distSubOrderList)
            // A null creation time is formatted as 0 rather than skipped.
            tv_time.text = DateUtils.getDateToString(bean.gmtCreate ?: 0, "yyyy-MM-dd HH:mm:ss")

            if (eyeOpen) {
                // Nicknames longer than 10 characters are cut to their first 10 plus "...", so a
                // 12-character name shows 10 characters and "...". The mobile number goes through
                // hidePhone in both branches; only the nickname is masked.
                tv_user_tips.text = "下单用户：" + (if ((bean.userInfo?.nickName?.length ?: 0) > 10) bean.userInfo?.nickName?.substring(0, 10) + "..." else bean.userInfo?.nickName) + " " + bean.userInfo?.mobile?.hidePhone()
            } else {
                tv_user_tips.text = "下单用户：**** " + bean.userInfo?.mobile?.hidePhone()
            }
            // Grade codes "1", "2" and "3" pick their own badge backgrounds. Any other code,
            // including null, falls back to the kd badge.
            when (bean.userInfo?.gradeCode) {
                "1" -> tv_agent_name.setBackgroundResource(R.drawable.shape_kc_order_center)
                "2" -> tv_agent_name.setBackgroundResource(R.drawable.shape_kb_order_center)
                "3" -> tv_agent_name.setBackgroundResource(R.drawable.shape_ka_order_center)
                else -> tv_agent_name.setBackgroundResource(R.drawable.shape_kd_order_center)
            }

            // The agent badge is shown only for a non-empty agentName, so the background picked
            // above is invisible otherwise.
            if (bean.userInfo?.agentName.isNullOrEmpty()) {
                tv_agent_name.visibility = View.GONE
            } else {
                tv_agent_name.visibility = View.VISIBLE
                tv_agent_name.text = bean.userInfo?.agentName
            }


            // Each price row is cleared before appending, because append alone would stack a new
            // "¥" and amount onto the previous render after an eye toggle. Null amounts display as
            // 0.
            tv_item_price.paint.isFakeBoldText = true
            tv_item_price.text = ""
            tv_item_price.append(getTextSizeString("¥", 10f))
            tv_item_price.append(AmountConvertUtils.amountConversionFormat(bean.distOrderExtension?.itemPrice ?: 0.0))
            tv_deliveryFee.paint.isFakeBoldText = true
            tv_deliveryFee.text = ""
            tv_deliveryFee.append(getTextSizeString("¥", 10f))
            tv_deliveryFee.append(AmountConvertUtils.amountConversionFormat(bean.distOrderExtension?.deliveryFee ?: 0.0))
            // The tax row exists only when taxPrice is non-null. Inside the visible branch the 0.0
            // fallback cannot be reached.
            if (bean.distOrderExtension?.taxPrice == null) {
                container_tax.visibility = View.GONE
            } else {
                container_tax.visibility = View.VISIBLE
                tv_tax_price.paint.isFakeBoldText = true
                tv_tax_price.text = ""
                tv_tax_price.append(getTextSizeString("¥", 10f))
                tv_tax_price.append(AmountConvertUtils.amountConversionFormat(bean.distOrderExtension?.taxPrice ?: 0.0))
            }

            tv_discount.paint.isFakeBoldText = true
            tv_discount.text = ""
            tv_discount.append(getTextSizeString("¥", 10f))
            tv_discount.append(AmountConvertUtils.amountConversionFormat(bean.distOrderExtension?.totalDiscount ?: 0.0))

            tv_real_pay.paint.isFakeBoldText = true
            tv_real_pay.text = ""
            tv_real_pay.append(getTextSizeString("¥", 10f))
            tv_real_pay.append(AmountConvertUtils.amountConversionFormat(bean.distOrderExtension?.payPrice ?: 0.0))
            //售后金额
            if (bean.distOrderExtension?.refundAmount == null) {
                container_refund_amount.visibility = View.GONE
            } else {
                container_refund_amount.visibility = View.VISIBLE
                tv_refund_amount.paint.isFakeBoldText = true
                tv_refund_amount.text = ""
                tv_refund_amount.append(getTextSizeString("¥", 10f))
                tv_refund_amount.append(AmountConvertUtils.amountConversionFormat(bean.distOrderExtension!!.refundAmount!!.toDouble()))
            }
            // The strike-through applies only to closed orders (4) while amounts are visible, so
            // the masked "****" is never struck. Assigning paint.flags replaces every flag, so the
            // else branch also drops fake bold along with any earlier strike.
            if (bean.orderStatus == 4 && eyeOpen) {// 已关闭添加删除线
                tv_promotion.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //删除线
                tv_promotion.paint.isFakeBoldText = true
            } else {
                tv_promotion.paint.flags = Paint.ANTI_ALIAS_FLAG
            }
            //推广佣金
            if (bean.promotionCommission != null) {
                container_promotion.visibility = View.VISIBLE

                if (bean.orderStatus == 3) {
                    tv_promotion_tips.text = "佣金合计"
                } else {
                    tv_promotion_tips.text = "预估佣金合计"
                }
                if (bean.status==1||bean.orderStatus==3||bean.orderStatus==4)
                    iv_promotion_tips.visibility=View.GONE
                else
                    iv_promotion_tips.visibility=View.VISIBLE

                // Cleared first for the same reason as the price rows, so repeated renders do not
                // stack amounts.
                if (eyeOpen) {
                    tv_promotion.text = ""
                    tv_promotion.append(getTextSizeString("¥", 10f))
                    tv_promotion.append(AmountConvertUtils.amountConversionFormat(bean.promotionCommission.toDouble()))
                } else {
                    tv_promotion.text = ("****")
                }
            } else {
                container_promotion.visibility = View.GONE
            }
            // Same strike-through rule as the promotion amount, applied to the subsidy amount.
            if (bean.orderStatus == 4 && eyeOpen) {// 已关闭添加删除线
                tv_k.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //删除线
                tv_k.paint.isFakeBoldText = true
            } else {
                tv_k.paint.flags = Paint.ANTI_ALIAS_FLAG
            }
            //补贴
            if (bean.kCommission != null) {
                container_k.visibility = View.VISIBLE

                if (bean.orderStatus == 3) {
                    tv_k_tips.text = "佣金补贴"
                } else {
                    tv_k_tips.text = "预估佣金补贴"
                }
                if (bean.status==1||bean.orderStatus==3||bean.orderStatus==4)
                    iv_k_tips.visibility=View.GONE
                else
                    iv_k_tips.visibility=View.VISIBLE

                if (eyeOpen) {
                    tv_k.text = ""
                    tv_k.append(getTextSizeString("¥", 10f))
                    tv_k.append(AmountConvertUtils.amountConversionFormat(bean.kCommission.toDouble()))
                } else {
                    tv_k.text = ("****")
                }

            } else {
                container_k.visibility = View.GONE
            }
            //翻倍补贴
            if (bean.doubleCommission != null) {
                container_double.visibility = View.VISIBLE

                when (bean.orderStatus) {
                    0, 1, 2 -> tv_double_tips.text = "预估翻倍佣金"
                    3 -> tv_double_tips.text = "翻倍佣金"
                    else -> container_double.visibility = View.GONE
                }

                if (bean.status==1||bean.orderStatus==3||bean.orderStatus==4)
                    iv_double_tips.visibility=View.GONE
                else
                    iv_double_tips.visibility=View.VISIBLE


                if (eyeOpen) {
                    tv_double.text = ""
                    tv_double.append(getTextSizeString("¥", 10f))
                    tv_double.append(com.mq.kiddo.mall.utils.AmountConvertUtils.amountConversionFormat(
                        bean.doubleCommission.toDouble()
                    ).toString())
                } else {
                    tv_double.text = ("****")
                }
            } else {
                container_double.visibility = View.GONE
            }
            // Unlike the sections above, this one has no status-based label. Only the tip icon and
            // the amount change.
            if (bean.cycleCommission != null) {
                container_cycle.visibility = View.VISIBLE

                if (bean.status==1||bean.orderStatus==3||bean.orderStatus==4)
                    iv_cycle_tips.visibility=View.GONE
                else
                    iv_cycle_tips.visibility=View.VISIBLE

                if (eyeOpen) {
                    tv_cycle.text = ""
                    tv_cycle.append(getTextSizeString("¥", 10f))
                    tv_cycle.append(com.mq.kiddo.mall.utils.AmountConvertUtils.amountConversionFormat(
                        bean.cycleCommission.toDouble()
                    ).toString())
                } else {
                    tv_cycle.text = ("****")
                }
            } else {
                container_cycle.visibility = View.GONE
            }

            // The order status is passed on so that each promotion row can apply the closed-order
            // strike-through.
            setupPromotion(container_promotion_detail, bean.promotionDetailList, bean.orderStatus)
        }
    }

    /**
     * The header views are hidden first and shown again only when the list is non-empty. Existing
     * rows are removed and rebuilt only in that non-empty case.
     */
    private fun setupPromotion(linearLayout: LinearLayout?, promotionDetailList: List<PromotionDetail>?, status: Int) {
        tv_promotion_detail_tips.visibility = View.GONE
        iv_promotion_detail_tips.visibility = View.GONE
        view_promotion_detail_tips.visibility = View.GONE
        view_tips2.visibility = View.GONE
        if (!promotionDetailList.isNullOrEmpty()) {
            tv_promotion_detail_tips.visibility = View.VISIBLE
            iv_promotion_detail_tips.visibility = View.VISIBLE
            view_promotion_detail_tips.visibility = View.VISIBLE
            view_tips2.visibility = View.VISIBLE
            linearLayout?.removeAllViews()
            promotionDetailList.forEach {
                // attachToRoot is false, so the row is added later through addView, where the
                // margins built below take effect.
                val view = LayoutInflater.from(this).inflate(R.layout.item_promotion_order_detail, linearLayout, false)
                val tv_promotion_name = view.findViewById<TextView>(R.id.tv_promotion_name)
                val tv_promotion_kind = view.findViewById<TextView>(R.id.tv_promotion_kind)
                val tv_promotion_commission = view.findViewById<TextView>(R.id.tv_promotion_commission)
                val community_layout = view.findViewById<LinearLayout>(R.id.linearLayout_community)
                tv_promotion_name.text = it.promotionName
                tv_promotion_kind.text = it.promotionCommissionName
                // Same closed-order strike-through rule as the header amounts, applied to this
                // row's commission.
                if (status == 4 && eyeOpen) {// 已关闭添加删除线
                    tv_promotion_commission.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG //删除线
                    tv_promotion_commission.paint.isFakeBoldText = true
                } else {
                    tv_promotion_commission.paint.flags = Paint.ANTI_ALIAS_FLAG
                }
                if (eyeOpen) {
                    tv_promotion_commission.text = getTextSizeString("¥", 10f)
                    tv_promotion_commission.append(AmountConvertUtils.amountConversionFormat(it.promotionCommission
                            ?: 0.0))
                } else {
                    tv_promotion_commission.text = ("****")
                }

                // Each promotion row fills its own community layout with its users. A null or
                // empty user list leaves that layout as inflated.
                if (!it.promotionUserList.isNullOrEmpty()) {
                    setupPromotionUser(community_layout, it.promotionUserList)
                }
                // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The margins are
                // converted from dp to pixels before they are applied.
                val params = LinearLayout.LayoutParams(-1, -2)
                params.bottomMargin = AppUtils.dp2px(this, 10f)
                params.topMargin = AppUtils.dp2px(this, 18f)

                linearLayout?.addView(view, params)
            }
        }
    }

    /**
     * Each user becomes one row with the user name plus "：", a nickname truncated like the
     * header's, a phone masked by hidePhone, and an agent badge chosen by the same grade-code
     * rules as the header.
     */
    private fun setupPromotionUser(linearLayout: LinearLayout?, promotionUserList: List<PromotionUser>) {
        linearLayout?.removeAllViews()
        promotionUserList.forEach {
            val view = LayoutInflater.from(this).inflate(R.layout.item_promotion_user_order_detail, linearLayout, false)
            val tv_promotion_name = view.findViewById<TextView>(R.id.tv_promotion_name)
            val tv_promotion_kind = view.findViewById<TextView>(R.id.tv_promotion_nick)
            val tv_promotion_commission = view.findViewById<TextView>(R.id.tv_promotion_commission)
            tv_promotion_name.text = it.promotionUserName + "："
            if (eyeOpen) {
                tv_promotion_kind.text = if ((it.nickName?.length ?: 0) > 10) it.nickName?.substring(0, 10) + "..." else it.nickName
            } else {
                tv_promotion_kind.text = ("****")
            }
            // The masked phone is appended after either the nickname or "****", so it appears in
            // both eye states.
            tv_promotion_kind.append(it.mobile.hidePhone())
            when (it.gradeCode) {
                "1" -> tv_promotion_commission.setBackgroundResource(R.drawable.shape_kc_order_center)
                "2" -> tv_promotion_commission.setBackgroundResource(R.drawable.shape_kb_order_center)
                "3" -> tv_promotion_commission.setBackgroundResource(R.drawable.shape_ka_order_center)
                else -> tv_promotion_commission.setBackgroundResource(R.drawable.shape_kd_order_center)
            }

            if (it.agentName.isNullOrEmpty()) {
                tv_promotion_commission.visibility = View.GONE
            } else {
                tv_promotion_commission.visibility = View.VISIBLE
                tv_promotion_commission.text = it.agentName
            }

            val params = LinearLayout.LayoutParams(-1, -2)
            params.topMargin = AppUtils.dp2px(this, 10f)
            linearLayout?.addView(view, params)
        }
    }

    /**
     * A null list returns before clearing, which leaves earlier goods rows in place. An empty list
     * clears the container and adds nothing.
     */
    private fun setUpGoods(linearLayout: LinearLayout?, distSubOrderList: List<DistSubOrderX>?) {
        if (distSubOrderList == null) return
        linearLayout?.removeAllViews()
        distSubOrderList.forEach { subOrder ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_good_order_detail, linearLayout, false)
            val goodImage = view.findViewById<ImageView>(R.id.iv_good)
            val goodName = view.findViewById<TextView>(R.id.tv_good_name)
            val goodPromotionCommission = view.findViewById<TextView>(R.id.tv_promotion_commission)
            val goodKCommission = view.findViewById<TextView>(R.id.tv_k_commission)
            val goodDoubleCommission = view.findViewById<TextView>(R.id.tv_double_good)
            val goodRealPay = view.findViewById<TextView>(R.id.tv_pay_price)
            val goodOldPay = view.findViewById<TextView>(R.id.tv_old_price)
            val goodNum = view.findViewById<TextView>(R.id.tv_num)
            // Glide loads the sub-order's resources value into the row image, bound to this
            // activity's lifecycle.
            Glide.with(this).load(subOrder.resources).into(goodImage)
            goodName.text = subOrder.itemName
            // specification is a JSON object whose values are appended after the item name,
            // separated by single spaces. For example, {"color":"red","size":"M"} adds " red M" or
            // " M red", because entries follow HashMap iteration order rather than JSON order.
            if (!subOrder.specification.isNullOrEmpty()) {
                var str = ""
                val type: Type = HashMap::class.java
                val mapFood: HashMap<String, String> = Gson().fromJson(subOrder.specification, type)
                val map = mapFood.toList()
                val sb: StringBuffer = StringBuffer()
                for (i in map.indices) {
                    // Every value except the last gets a trailing space, so the joined string has
                    // no space at its end.
                    sb.append(if (i == map.size - 1) {
                        map[i].second
                    } else {
                        map[i].second + " "
                    })
                }
                str = sb.toString()
                goodName.append(" $str")
            }
            // Each commission line shows its name followed by "¥amount" in plain text, or "****"
            // when eyeOpen is false. A missing info object hides the line.
            if (subOrder.promotionCommissionInfo != null) {
                goodPromotionCommission.visibility = View.VISIBLE
                goodPromotionCommission.text = subOrder.promotionCommissionInfo?.commissionName
                goodPromotionCommission.append(if (eyeOpen) "¥" + AmountConvertUtils.amountConversionFormat(subOrder.promotionCommissionInfo?.commission
                        ?: 0.0) else ("****"))
            } else {
                goodPromotionCommission.visibility = View.GONE
            }
            if (subOrder.kCommissionInfo != null) {
                goodKCommission.visibility = View.VISIBLE
                goodKCommission.text = subOrder.kCommissionInfo?.commissionName
                goodKCommission.append(if (eyeOpen) "¥" + AmountConvertUtils.amountConversionFormat(subOrder.kCommissionInfo?.commission
                        ?: 0.0) else ("****"))
            } else {
                goodKCommission.visibility = View.GONE
            }
            if (subOrder.doubleCommissionInfo != null) {
                goodDoubleCommission.visibility = View.VISIBLE
                goodDoubleCommission.text = subOrder.doubleCommissionInfo?.commissionName
                goodDoubleCommission.append(if (eyeOpen) "¥" + AmountConvertUtils.amountConversionFormat(subOrder.doubleCommissionInfo?.commission
                        ?: 0.0) else ("****"))
            } else {
                goodDoubleCommission.visibility = View.GONE
            }
            // The paid price always shows and falls back to 0 when the extension or price is null.
            // The sale price line appears only when salePrice is non-null, prefixed by a smaller
            // "售价¥".
            goodRealPay.text = getTextSizeString("¥", 10f)
            goodRealPay.append(com.mq.kiddo.mall.utils.AmountConvertUtils.amountConversionFormat(subOrder.distSubOrderExtension?.price
                    ?: 0.0))
            if (subOrder.distSubOrderExtension?.salePrice == null) {
                goodOldPay.visibility = View.GONE
            } else {
                goodOldPay.visibility = View.VISIBLE
                goodOldPay.text = getTextSizeString("售价¥", 10f)
                goodOldPay.append(com.mq.kiddo.mall.utils.AmountConvertUtils.amountConversionFormat(subOrder.distSubOrderExtension?.salePrice
                        ?: 0.0))
            }

            // Quantity is shown as "× " followed by the amount, so 3 displays as "× 3".
            goodNum.text = "× " + subOrder.amount
            val params = LinearLayout.LayoutParams(-1, -2)
            // Rows are full width and wrap their content, with 20dp below each one.
            params.bottomMargin = AppUtils.dp2px(this, 20f)
            linearLayout?.addView(view, params)
        }
    }

    companion object {
        /**
         * With the default null businessTypeId, getStringExtra in initData reads null, so the dist
         * detail request is used. Passing any businessTypeId selects the flow detail request.
         */
        fun jumpToActivity(context: Context, orderId: String, businessTypeId: String? = null) {
            context.startActivity(Intent(context, OrderDetailActivity::class.java)
                    .putExtra("orderId", orderId).putExtra("businessTypeId", businessTypeId))
        }
    }
}
