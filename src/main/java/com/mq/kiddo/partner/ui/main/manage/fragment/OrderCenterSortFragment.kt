/*
 * Shows one tab of an order list, filtered by order status and optionally by buyer, search keyword
 * and source type, and renders each order row with goods, buyer info, prices and commission
 * amounts. newInstance stores the status and buyer id as arguments, initData reads them back, and
 * loadData turns the current filter fields into a query map for the view model. The observed
 * LiveData result goes through the inherited loadSuccess and comes back as convertView calls, one
 * per row. EventBus events change the search key or source type and restart from page 1, or redraw
 * rows when the hosting activity's eyeOpen masking flag changes.
 */
package com.mq.kiddo.partner.ui.main.manage.fragment

import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseListVMFragment
import com.mq.kiddo.partner.ui.main.manage.activity.OrderCenterActivity
import com.mq.kiddo.partner.ui.main.manage.activity.OrderDetailActivity
import com.mq.kiddo.partner.ui.main.manage.bean.DistSubOrder
import com.mq.kiddo.partner.ui.main.manage.bean.OrderListBean
import com.mq.kiddo.partner.ui.main.manage.event.EyeOpenEvent
import com.mq.kiddo.partner.ui.main.manage.event.OrderSearchEvent
import com.mq.kiddo.partner.ui.main.manage.event.OrderSourceTypeEvent
import com.mq.kiddo.partner.ui.main.manage.viewmodel.OrderCenterSortViewModel
import com.mq.kiddo.partner.util.AppUtils
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.hidePhone
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderCenterSortFragment : BaseListVMFragment<OrderListBean, OrderCenterSortViewModel>() {
    /**
     * Status filter; -1 means no status key is sent, otherwise it is sent as is.
     */
    private var orderStatus: Int = -1
    /**
     * Buyer filter from arguments; blank or the text "null" is dropped from the query.
     */
    private var id: String = ""
    private var searchKey: String = ""
    /**
     * Source type from OrderSourceTypeEvent; -1 means the key is left out of the query.
     */
    private var sourceType: Int = -1

    override fun setEmptyView(): View {
        return View.inflate(activity, R.layout.empty_order_list, null)
    }


    companion object {
        /**
         * The bundle keys here must match the ones initData reads back.
         */
        fun newInstance(orderStatus: Int, id: String): OrderCenterSortFragment {
            val bundle = Bundle()
            bundle.putInt("orderStatus", orderStatus)
            bundle.putString("id", id)
            val fragment = OrderCenterSortFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initData() {
        super.initData()

        // Expects arguments set by newInstance; -1 is the fallback when the key is absent.
        orderStatus = arguments?.getInt("orderStatus", -1)!!
        // toString() turns a null result into the literal "null", which loadData then treats like
        // an empty id.
        id = arguments?.getString("id", "").toString()


    }

    override fun initView() {
        super.initView()
        observeOrderList()

        // Positions index straight into mDatas, so the clicked row's orderId opens that order's
        // detail screen.
        setOnItemClickListener { adapter, view, position ->
            //跳转到订单详情界面
            OrderDetailActivity.jumpToActivity(requireContext(), mDatas[position].orderId)
        }

        // Child clicks fire only for ids registered here, so the copy icon needs this call before
        // the listener below can see it.
        mAdapter.addChildClickViewIds(R.id.iv_copy_order_center)
        mAdapter. setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {
                R.id.iv_copy_order_center -> {
                    val orderId = mDatas[position].orderId
                    // An empty order id is skipped, so nothing is copied and no toast is shown.
                    if (orderId.isEmpty()) {
                        return@setOnItemChildClickListener
                    } else {
                        requireContext().copyTextIntoClipboard(orderId)
                        requireContext().showToast("复制成功")
                    }
                }
            }
        }
    }


    /**
     * 监听 LiveData 订单列表
     */
    private fun observeOrderList() {
        // Bound to the fragment as LifecycleOwner; every new result is handed to loadSuccess,
        // which feeds the adapter.
        mViewModel.orderListResult.observe(this) {
            loadSuccess(it)
        }
    }

    override fun loadData() {
        // Keys are added first and then removed when their filter is unset, so the request only
        // carries filters that are set.
        val map = HashMap<String, Any>()
        map["orderStatus"] = orderStatus
        // Post-increment sends the current page and then advances it. After a search event sets it
        // to 1, this call requests page 1 and leaves 2 for the next load-more.
        map["currentPage"] = mCurrentPage++
        map["pageSize"] = mPageSize
        map["buyerId"] = id
        map["keyWord"] = searchKey
        // The source type is only added when an event has set it.
        if (sourceType != -1) {
            map["sourceType"] = sourceType
        }
        // A status of -1 means all orders, so no status key is sent.
        if (orderStatus == -1) {
            map.remove("orderStatus")
        }
        //buyerId 为空时删除
        if ((map["buyerId"] as String).isEmpty() || map["buyerId"] == "null") {
            // Covers both an empty id and the "null" text produced in initData.
            map.remove("buyerId")
        }
        //keyWord 为空时删除
        if (searchKey.isEmpty()) {
            // An empty search key sends no keyword at all rather than an empty one.
            map.remove("keyWord")
        }

        // The result arrives on orderListResult, which observeOrderList forwards to loadSuccess.
        mViewModel.queryOrderList(map)


    }

    /**
     * Rows are recycled, so every branch below sets or hides its views explicitly; a view left
     * untouched would keep the previous order's state. Every (activity as OrderCenterActivity)
     * cast requires this fragment to be hosted by that activity.
     */
    override fun convertView(baseViewHolder: BaseViewHolder, item: OrderListBean) {
        val llGoodContainer = baseViewHolder.getView<LinearLayout>(R.id.ll_good_container)
        // Rebuilds the goods rows for this order inside the recycled container.
        setUpGoods(llGoodContainer, item?.distSubOrderList)

        //时间
        baseViewHolder.setText(
            R.id.tv_order_time,
            DateUtils.getDateToString(item?.gmtCreate ?: 0, "yyyy-MM-dd HH:mm:ss")
        )
        //用户名称
        if ((activity as OrderCenterActivity).eyeOpen) {
            // Nicknames over 10 characters are cut. A 12-character name shows its first 10 plus
            // "...", and a name of exactly 10 is shown whole.
            if ((item?.userInfo?.nickName?.length ?: 0) > 10){
                baseViewHolder.setText(R.id.tv_nick, item?.userInfo?.nickName?.substring(0,10)+"...")
            }else{
                baseViewHolder.setText(R.id.tv_nick, item?.userInfo?.nickName)
            }

        } else {
            // With eyeOpen off, the name is masked no matter how long it is.
            baseViewHolder.setText(R.id.tv_nick, "****")
        }
        //手机号
        baseViewHolder.setText(R.id.tv_phone_number, item?.userInfo?.mobile?.hidePhone())
        //订单号
        baseViewHolder.setText(R.id.tv_order_id, item?.orderId)

        //会员类型
        when (item?.userInfo?.gradeCode) {
            // gradeCode 1, 2 and 3 each pick their own background. Any other value, including
            // null, falls to the last shape.
            1 -> baseViewHolder.setBackgroundResource(R.id.iv_member_type,R.drawable.shape_kc_order_center)
            2 -> baseViewHolder.setBackgroundResource(R.id.iv_member_type,R.drawable.shape_kb_order_center)
            3 -> baseViewHolder.setBackgroundResource(R.id.iv_member_type,R.drawable.shape_ka_order_center)
            else -> baseViewHolder.setBackgroundResource(R.id.iv_member_type,R.drawable.shape_kd_order_center)
        }

        val agentName = item?.userInfo?.agentName

        // The member badge is shown only when there is an agent name, and that name is its text.
        if (!agentName.isNullOrEmpty()){
            baseViewHolder.setGone(R.id.iv_member_type, false)
            baseViewHolder.setText(R.id.iv_member_type, agentName)
        }else{
            baseViewHolder.setGone(R.id.iv_member_type, true)
        }

        // Hidden first so that rows with neither fee keep no stale note from an earlier order.
        baseViewHolder.setGone(R.id.tv_price_note, true)
        if (item?.distOrderExtension?.deliveryFee != null || item?.distOrderExtension?.taxPrice != null) {
            baseViewHolder.setGone(R.id.tv_price_note, false)
            // Builds the note from open bracket, freight part, separator, tax part and close
            // bracket. Both fees give both parts with a comma between them, and a single fee gives
            // only its part with no comma.
            val buffer = StringBuffer("（含")
            item.distOrderExtension?.deliveryFee?.let {
                buffer.append("运费￥${AmountConvertUtils.amountConversionFormat(it)}")
            }
            if (item.distOrderExtension?.deliveryFee != null && item.distOrderExtension?.taxPrice != null) {
                buffer.append("，")
            }
            item.distOrderExtension?.taxPrice?.let {
                buffer.append("税费￥${AmountConvertUtils.amountConversionFormat(it)}")
            }
            buffer.append("）")

            baseViewHolder.setText(R.id.tv_price_note, buffer.toString())
        }


        //实付款
        val tvPayPrice = baseViewHolder.getView<TextView>(R.id.tv_pay_price)
        // The paid price is cleared and then rebuilt as a small currency sign plus the formatted
        // amount. A null payPrice shows as 0.00 formatted.
        tvPayPrice.paint.isFakeBoldText = true
        tvPayPrice.text = ""
        tvPayPrice.append(LightSpanString.getTextSizeString("¥", 10f))
        tvPayPrice.append(
            AmountConvertUtils.amountConversionFormat(
                item?.distOrderExtension?.payPrice ?: 0.00
            ).toString()
        )

        //四级佣金
        val tvCommission =
            baseViewHolder.getView<TextView>(R.id.tv_four_commission_price)
        // For status 4 with amounts visible the commission is struck through. Masked or other
        // statuses use plain anti-aliased text.
        tvCommission.paint.isFakeBoldText = true
        if (item?.orderStatus == 4) {
            if ((activity as OrderCenterActivity).eyeOpen) {
                // Assigning flags replaces the whole bitmask, fake-bold bit included, so bold has
                // to be set again right after.
                tvCommission.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                tvCommission.paint.isFakeBoldText = true
            } else {
                tvCommission.paint.flags = Paint.ANTI_ALIAS_FLAG
            }
        } else {
            tvCommission.paint.flags = Paint.ANTI_ALIAS_FLAG
        }

        // The title and amount are both hidden when there is no promotion commission. Status 3
        // gets the final title, and every other status gets the estimate title.
        if (item?.promotionCommission != null) {
            baseViewHolder.setGone(R.id.tv_four_commission_price, false)
            baseViewHolder.setGone(R.id.tv_four_commission_title, false)
            when (item.orderStatus) {
                3 -> baseViewHolder.setText(R.id.tv_four_commission_title, "佣金合计")
                else -> baseViewHolder.setText(R.id.tv_four_commission_title, "预估佣金合计")
            }

            // A visible amount is rebuilt from empty, because append would otherwise add to the
            // recycled text.
            if ((activity as OrderCenterActivity).eyeOpen) {
                tvCommission.text = ""
                tvCommission.append(LightSpanString.getTextSizeString("¥", 10f))
                tvCommission.append(AmountConvertUtils.amountConversionFormat(item.promotionCommission!!).toString())
            } else {
                tvCommission.text = "****"
            }

        } else {
            baseViewHolder.setGone(R.id.tv_four_commission_price, true)
            baseViewHolder.setGone(R.id.tv_four_commission_title, true)
        }

        //K 佣补贴
        val tvSubCommission =
            baseViewHolder.getView<TextView>(R.id.tv_sub_commission_price)
        // Same paint rule as the four-level commission: status 4 with eyeOpen gives strike-through
        // and re-applied bold.
        tvSubCommission.paint.isFakeBoldText = true
        if (item?.orderStatus == 4) {
            if ((activity as OrderCenterActivity).eyeOpen) {
                tvSubCommission.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
                tvSubCommission.paint.isFakeBoldText = true

            } else {
                tvSubCommission.paint.flags = Paint.ANTI_ALIAS_FLAG
            }
        } else {
            tvSubCommission.paint.flags = Paint.ANTI_ALIAS_FLAG
        }

        // Shown only when kCommission is present. The title depends on whether the status is 3.
        if (item?.kCommission != null) {
            baseViewHolder.setGone(R.id.tv_sub_commission_price, false)
            baseViewHolder.setGone(R.id.tv_sub_commission_title, false)
            when (item.orderStatus) {
                3 -> baseViewHolder.setText(R.id.tv_sub_commission_title, "佣金补贴")
                else -> baseViewHolder.setText(R.id.tv_sub_commission_title, "预估佣金补贴")
            }

            if ((activity as OrderCenterActivity).eyeOpen) {
                tvSubCommission.text = ""
                tvSubCommission.append(LightSpanString.getTextSizeString("¥", 10f))
                tvSubCommission.append(AmountConvertUtils.amountConversionFormat(item.kCommission!!).toString())
            } else {
                tvSubCommission.text = "****"
            }

        } else {
            baseViewHolder.setGone(R.id.tv_sub_commission_price, true)
            baseViewHolder.setGone(R.id.tv_sub_commission_title, true)
        }

        // Present double commission shows both views. The status check below can still hide them
        // again.
        if (item?.doubleCommission != null) {
            val tvDoubleCommissionPrice = baseViewHolder.getView<TextView>(R.id.tv_double_commission_price)
            baseViewHolder.setGone(R.id.tv_double_commission_price, false)
            baseViewHolder.setGone(R.id.tv_double_commission_title, false)
            if ((activity as OrderCenterActivity).eyeOpen) {
                tvDoubleCommissionPrice.text = ""
                tvDoubleCommissionPrice.append(LightSpanString.getTextSizeString("¥", 10f))
                tvDoubleCommissionPrice.append(AmountConvertUtils.amountConversionFormat(item.doubleCommission!!).toString())
            } else {
                tvDoubleCommissionPrice.text = "****"
            }
            // Statuses 0–2 get the estimate title and 3 the final one. Any other status, including
            // 4, hides the title and amount set just above.
            when (item.orderStatus) {
                0, 1, 2 -> baseViewHolder.setText(R.id.tv_double_commission_title, "预估翻倍佣金")
                3 -> baseViewHolder.setText(R.id.tv_double_commission_title, "翻倍佣金")
                else -> {
                    baseViewHolder.setGone(R.id.tv_double_commission_title, true)
                    baseViewHolder.setGone(R.id.tv_double_commission_price, true)
                }
            }

        } else {
            baseViewHolder.setGone(R.id.tv_double_commission_title, true)
            baseViewHolder.setGone(R.id.tv_double_commission_price, true)
        }

        // Cycle commission shows an amount and a tips view together, or hides both.
        if (item?.cycleCommission!=null){
            val tvCycleCommission = baseViewHolder.getView<TextView>(R.id.tv_cycle_commission)
            baseViewHolder.setGone(R.id.tv_cycle_commission, false)
            baseViewHolder.setGone(R.id.tv_cycle_tips, false)
            if ((activity as OrderCenterActivity).eyeOpen) {
                tvCycleCommission.text = ""
                tvCycleCommission.append(LightSpanString.getTextSizeString("¥", 10f))
                tvCycleCommission.append(AmountConvertUtils.amountConversionFormat(item.cycleCommission!!).toString())
            } else {
                tvCycleCommission.text = "****"
            }

        }else{
            baseViewHolder.setGone(R.id.tv_cycle_tips, true)
            baseViewHolder.setGone(R.id.tv_cycle_commission, true)
        }


        //订单状态
        baseViewHolder.setText(
            R.id.tv_order_status, when (item?.orderStatus) {
                0 -> "待付款"
                1 -> "待发货"
                2 -> "已发货"
                3 -> "已完成"
                4 -> "已关闭"
                else -> ""
            }
        )
        // Status 3 gets one text color, and every other status gets the other.
        if (item?.orderStatus == 3) {
            baseViewHolder.setTextColor(R.id.tv_order_status, Color.parseColor("#8D8C8C"))
        } else {
            baseViewHolder.setTextColor(R.id.tv_order_status, Color.parseColor("#FA550A"))
        }
    }


    /**
     * 设置商品类型信息
     */
    @Suppress("UNCHECKED_CAST")
    private fun setUpGoods(llGoodContainer: LinearLayout?, items: List<DistSubOrder>?) {
        // The container is recycled with the row, so old goods views are removed before new ones
        // are added. A null list leaves it empty.
        llGoodContainer?.removeAllViews()
        if (items == null) {
            return
        }

        // One inflated item view per sub-order, added in list order.
        for (i in items) {
            val inflate = LayoutInflater.from(requireContext())
                .inflate(R.layout.item_order_list_good, llGoodContainer, false)
            val ivCover = inflate.findViewById<ImageView>(R.id.iv_good_cover)
            val tvName = inflate.findViewById<TextView>(R.id.tv_good_name)
            val tvNum = inflate.findViewById<TextView>(R.id.tv_num)
            val tvPrice = inflate.findViewById<TextView>(R.id.tv_price)
            Glide.with(this).load(i.resources).into(ivCover)

            tvName.text = i.itemName
            // specification is a JSON object whose values are joined with single spaces and
            // appended after the item name. For example, two values give " v1 v2", in the map's
            // iteration order. Each value is cast to String, so a non-string value throws.
            if (!i.specification.isNullOrEmpty()){
                val hashMap = Gson().fromJson<HashMap<Any, Any>>(i.specification, HashMap::class.java)
                val spec = hashMap.toList()
                val buffer = StringBuffer()
                // Only the last value gets no trailing space.
                for (index in spec.indices){
                    if (index == spec.size-1){
                        buffer.append(spec[index].second as String)
                    }else{
                        buffer.append("${(spec[index].second as String)} ")
                    }

                }
                tvName.append(" " + buffer.toString())
            }

            tvNum.text = "x ${i.amount}"
            tvPrice.text = ""
            tvPrice.append(LightSpanString.getTextSizeString("¥", 10f))
            tvPrice.append(AmountConvertUtils.amountConversionFormat(i.distSubOrderExtension.price).toString())
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Each goods row gets a 10dp bottom margin, converted to pixels for the current
            // display.
            params.bottomMargin = AppUtils.dp2px(requireContext(), 10f)
            llGoodContainer?.addView(inflate, params)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(eyeOpenEvent: EyeOpenEvent) {
        // convertView reads eyeOpen at bind time, so rebinding every row applies the new masking.
        mAdapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(orderSearchEvent: OrderSearchEvent) {
        // The key is always stored. Before the first lazy load it is just picked up by that load.
        searchKey = orderSearchEvent.search
        if (lazyLoaded) {
            showLoading()
            // Restarts paging so the new filter replaces the list from page 1.
            mCurrentPage = 1
            loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(orderSearchEvent: OrderSourceTypeEvent) {
        // Same flow as the search event, but for the source-type filter.
        sourceType = orderSearchEvent.type
        if (lazyLoaded) {
            showLoading()
            mCurrentPage = 1
            loadData()
        }
    }

    /**
     * Layout for each order row, whose views convertView fills.
     */
    override fun setItemLayoutId(): Int {
        return R.layout.item_order_center
    }

    override fun viewModelClass(): Class<OrderCenterSortViewModel> {
        return OrderCenterSortViewModel::class.java
    }
}
