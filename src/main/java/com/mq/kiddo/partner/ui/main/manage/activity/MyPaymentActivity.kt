/*
 * Shows the user's frozen and released payment amounts and a short list of recent account-flow
 * entries, with ways to open the full history, withdrawal, order detail and customer service.
 * initView sets up observers on the view model's myBalanceResult and accountFlowConditionList.
 * initData sends the two queries whose results feed those observers. The released amount is kept
 * in amount and passed to WithdrawActivity. When a WithdrawSuccessEvent arrives on the main
 * thread, initData runs again, so both the amounts and the list reload.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.AccountFlowConditionBean
import com.mq.kiddo.partner.ui.main.manage.bean.MyBalanceBean
import com.mq.kiddo.partner.ui.main.manage.event.WithdrawSuccessEvent
import com.mq.kiddo.partner.ui.main.manage.viewmodel.MyPaymentViewModel
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.KefuUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyPaymentActivity : BaseVMActivity<MyPaymentViewModel>() {
    override fun layoutRes(): Int {
        return R.layout.activity_my_payment
    }
    private lateinit var adapter: BaseQuickAdapter<AccountFlowConditionBean, BaseViewHolder>
    /**
     * Released amount from the latest balance result. It is 0.0 until a result arrives or when the
     * result is null, and it is passed as the "amount" extra to withdrawal.
     */
    private var amount = 0.0
    public override fun initView() {
        super.initView()
        setToolbarTitle("我的货款")
        // Every menu item inflated in onCreateOptionsMenu opens customer service, tagged with this
        // screen's name; returning true marks the click as handled.
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            KefuUtils.jumpToKefu(this, "MyPaymentActivity")
            true
        }
        initRv()
        // A null bean shows both amounts as zero through the 0.0 fallbacks and also resets amount
        // to 0.0.
        mViewModel.myBalanceResult.observe(
            this
        ) { bean: MyBalanceBean? ->
            findViewById<TextView>(R.id.tv_freeze_payment).setText("¥" + AmountConvertUtils.amountConversionFormat(bean?.freezePaymentAmount ?: 0.0))
            findViewById<TextView>(R.id.tv_freed_payment).setText("¥" + AmountConvertUtils.amountConversionFormat(bean?.freedPaymentAmount ?: 0.0))
            amount = bean?.freedPaymentAmount ?: 0.0
        }
        mViewModel.accountFlowConditionList.observe(
            this,
            Observer { list: java.util.ArrayList<AccountFlowConditionBean>? ->
                val i = list?.size ?: 0
                // Only the first five entries are shown here
                if (i >= 5) {
                    // The full-history button appears only when there are at least five entries.
                    // For example, 8 entries give 5 rows with the button shown, and 4 entries give
                    // 4 rows with it hidden.
                    val list1 = list?.subList(0, 5)
                    adapter.setNewInstance(list1)
                    findViewById<Button>(R.id.btn_all).setVisibility(View.VISIBLE)
                } else {
                    adapter.setNewInstance(list)
                    findViewById<Button>(R.id.btn_all).setVisibility(View.GONE)
                }
                // The empty-state layout is shown only when the list is null or has no entries.
                if ((list?.size ?: 0) > 0) {
                    findViewById<LinearLayout>(R.id.ll_empty_layout).setVisibility(View.GONE)
                } else {
                    findViewById<LinearLayout>(R.id.ll_empty_layout).setVisibility(View.VISIBLE)
                }
            })
        findViewById<Button>(R.id.btn_all).setOnClickListener {
            startActivity(
                Intent(
                    this@MyPaymentActivity,
                    PaymentDetailActivity::class.java
                )
            )
        }

        findViewById<Button>(R.id.btn_withdraw_payment).setOnClickListener {
            // amount holds whatever the last balance result set, so 0.0 is sent if the button is
            // tapped before that result arrives.
            startActivity(
                Intent(this@MyPaymentActivity, WithdrawActivity::class.java).putExtra("amount",amount).putExtra("type",1)
            )
        }
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.recyclerView_balance).setLayoutManager(LinearLayoutManager(this))
        adapter = object : BaseQuickAdapter<AccountFlowConditionBean, BaseViewHolder>(R.layout.item_my_balance) {
            override fun convert(holder: BaseViewHolder, item: AccountFlowConditionBean) {
                // A blank title falls back to a fixed placeholder label.
                holder.setText(R.id.tv_type, if (!TextUtils.isEmpty(item.title)) item.title else "其他")
                holder.setText(R.id.tv_flow_id, "交易编号 " + item.flowId)
                holder.setText(R.id.tv_date_time, "交易时间 " + DateUtils.getDateToString(item.gmtCreate, "yyyy-MM-dd HH:mm:ss"))
                holder.setText(R.id.tv_price, item!!.amountStr)
                // The detail button is hidden first and then shown only for entries with a
                // non-empty orderId; setting it on every bind keeps reused holders from showing a
                // stale state.
                holder.setGone(R.id.btn_go_detail, true)
                if (item.orderId != null && item.orderId!!.length > 0) {
                    holder.setGone(R.id.btn_go_detail, false)
                }
            }
        }
        adapter.addChildClickViewIds(R.id.btn_go_detail)
        // Opens the order detail using the tapped row's orderId and businessTypeId, with null ids
        // passed as empty strings.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val s = (adapter.data[position] as AccountFlowConditionBean).orderId ?: ""
            val businessTypeId = (adapter.data[position]as AccountFlowConditionBean).businessTypeId ?: ""
            OrderDetailActivity.jumpToActivity(this, s,businessTypeId)
        }
        findViewById<RecyclerView>(R.id.recyclerView_balance).setAdapter(adapter)
    }

    override fun initData() {
        super.initData()
        mViewModel.queryMyBalance()
        // Requests the first page of 20 flow records with accountType 2; the observer then
        // displays at most five of them.
        val map: MutableMap<String, Any?> = HashMap()
        map["currentPage"] = 1
        map["pageSize"] = 20
        map["accountType"] = 2
        mViewModel.queryDisAccountFlowCondition(map)
    }

    override  fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toolbar_menu_order_detail, menu)
        return true
    }

    /**
     * Re-running initData after a withdrawal reloads both the balance and the flow list, and the
     * observers replace what is on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(withdrawSuccessEvent: WithdrawSuccessEvent) {
        initData()
    }

    override fun viewModelClass(): Class<MyPaymentViewModel> {
        return MyPaymentViewModel::class.java
    }
}
