/*
 * Shows the partner's account balance and its five newest flow records, and leads on to
 * withdrawal, the full history, order detail and customer service. initView wires up the toolbar,
 * the list and the buttons, and observes two LiveData streams of MyBalanceViewModel. initData then
 * starts the two queries whose results those observers render. The settled amount kept from the
 * balance result is what the withdraw button passes on. A WithdrawSuccessEvent runs both queries
 * again.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.common.dialog.ConfirmDialog
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.main.manage.bean.AccountFlowConditionBean
import com.mq.kiddo.partner.ui.main.manage.bean.MyBalanceBean
import com.mq.kiddo.partner.ui.main.manage.event.WithdrawSuccessEvent
import com.mq.kiddo.partner.ui.main.manage.viewmodel.MyBalanceViewModel
import com.mq.kiddo.partner.util.DateUtils
import com.mq.kiddo.partner.util.KefuUtils
import com.mq.kiddo.partner.util.LightSpanString
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyBalanceActivity : BaseVMActivity<MyBalanceViewModel>() {
    override fun viewModelClass(): Class<MyBalanceViewModel> = MyBalanceViewModel::class.java
    override fun layoutRes(): Int = R.layout.activity_my_balance
    /**
     * Created in initRv, which initView calls before registering the list observer that uses it.
     */
    private lateinit var adapter: BaseQuickAdapter<AccountFlowConditionBean, BaseViewHolder>
    /**
     * Holds the settled amount from the latest balance result. It stays 0.0 until a result
     * arrives, or when the result or its field is null. It is sent to WithdrawActivity as the
     * "amount" extra.
     */
    private var amount = 0.0
    override fun initView() {
        super.initView()
        setToolbarTitle("我的余额")
        findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener {
                KefuUtils.jumpToKefu(this, "MyBalanceActivity")
                true
            })
        initRv()
        mViewModel.myBalanceResult.observe(this) { it: MyBalanceBean? ->
            amount = it?.settledAmount ?: 0.0
            // The text is cleared first because this observer runs again after each re-query, and
            // appending alone would stack old amounts. A null result shows ¥ followed by the
            // formatted 0.0.
            findViewById<TextView>(R.id.tv_unsettlement_amount).text = ""
            findViewById<TextView>(R.id.tv_unsettlement_amount)
                .append(LightSpanString.getTextSizeString("¥", 17f))
            findViewById<TextView>(R.id.tv_unsettlement_amount).append(
                AmountConvertUtils.amountConversionFormat(it?.unsettlementAmount ?: 0.0).toString()
            )

            findViewById<TextView>(R.id.tv_settlement_amount).text = ""
            findViewById<TextView>(R.id.tv_settlement_amount)
                .append(LightSpanString.getTextSizeString("¥", 17f))
            findViewById<TextView>(R.id.tv_settlement_amount).append(
                AmountConvertUtils.amountConversionFormat(it?.settledAmount ?: 0.0).toString()
            )
        }
        mViewModel.accountFlowConditionList.observe(this) {
            val size = it?.size ?: 0
            // Only the first five records are shown here; the full list is behind btn_all
            if (size >= 5) {
                // With the 20 records that initData requests, only indices 0 to 4 are shown. At
                // exactly five records btn_all still appears.
                val list = it?.subList(0, 5)
                adapter.setNewInstance(list)
                findViewById<Button>(R.id.btn_all).visibility = View.VISIBLE
            } else {
                adapter.setNewInstance(it)
                findViewById<Button>(R.id.btn_all).visibility = View.GONE
            }
            // A null list counts as empty and shows ll_empty_layout.
            if ((it?.size ?: 0) > 0) {
                findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.ll_empty_layout).visibility = View.VISIBLE
            }
        }
        findViewById<Button>(R.id.btn_all).setOnClickListener {
            startActivity(Intent(this, BalanceDetailActivity::class.java))
        }
        // Passes the settled amount, not the unsettled one, together with type 0.
        findViewById<Button>(R.id.btn_withdraw).setOnClickListener {
            startActivity(
                Intent(this, WithdrawActivity::class.java)
                    .putExtra("amount", amount)
                    .putExtra("type", 0)
            )
        }
        // The dialog explains that the available balance is the settled earnings only. It can be
        // lower than the total funds while orders are waiting to be settled.
        findViewById<ImageView>(R.id.iv_note).setOnClickListener {
            ConfirmDialog.newInstance()
                .setMsg("可用余额为当前账户已结算收益的余额，若当前账户存在待结算收益订单时，可用余额会小于账户总资金。")
                .show(supportFragmentManager)
        }
    }

    private fun initRv() {
        findViewById<RecyclerView>(R.id.recyclerView_balance)!!.layoutManager =
            LinearLayoutManager(this)
        adapter = object :
            BaseQuickAdapter<AccountFlowConditionBean, BaseViewHolder>(R.layout.item_my_balance) {
            override fun convert(holder: BaseViewHolder, item: AccountFlowConditionBean) {
                holder.setText(
                    R.id.tv_type,
                    if (!TextUtils.isEmpty(item.title)) item.title else "其他"
                )
                holder.setText(R.id.tv_flow_id, "交易编号 ${item.flowId}")
                holder.setText(
                    R.id.tv_time,
                    "交易时间 " + DateUtils.getDateToString(
                        item.gmtCreate,
                        "yyyy-MM-dd HH:mm:ss"
                    )
                )
                holder.setText(R.id.tv_amount, item.amountStr)
                // The button is hidden on every bind so that a recycled row never keeps it from an
                // earlier record. It is shown again only when orderId is non-empty.
                holder.setGone(R.id.btn_go_detail, true)
                if (!item.orderId.isNullOrEmpty()) {
                    holder.setGone(R.id.btn_go_detail, false)
                }
            }
        }
        adapter.addChildClickViewIds(R.id.btn_go_detail)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val orderId = (adapter.data[position] as AccountFlowConditionBean).orderId
            // The button is visible only on rows with a non-empty orderId, so the empty-string
            // fallback only covers the nullable type.
            OrderDetailActivity.jumpToActivity(this, orderId ?: "")
        }
        findViewById<RecyclerView>(R.id.recyclerView_balance).adapter = adapter
    }

    override fun initData() {
        super.initData()
        mViewModel.queryMyBalance()
        // Requests page 1 with 20 records of account type 1. Only the first five of these reach
        // the list.
        val map = HashMap<String, Any>()
        map["currentPage"] = 1
        map["pageSize"] = 20
        map["accountType"] = 1
        mViewModel.queryDisAccountFlowCondition(map)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Supplies the items that the toolbar listener in initView routes to customer service.
        menuInflater.inflate(R.menu.toolbar_menu_order_detail, menu)
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(withdrawSuccessEvent: WithdrawSuccessEvent) {
        // Runs on the main thread after a withdrawal succeeds. Both queries run again, which
        // refreshes the amounts, the value that will be passed to the next withdrawal, and the
        // list.
        initData()
    }
}
