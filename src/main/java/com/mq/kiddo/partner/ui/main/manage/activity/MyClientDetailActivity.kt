/*
 * Shows one client's profile and sales figures, using the ClientEntity handed over by open.
 * initData asks MyClientViewModel for the client's own and team sales by distUserId. initView
 * fills the profile fields, builds the four sales lists and observes the two result LiveData, each
 * of which switches its section between an empty notice and the day and month lists. The adapters
 * are lateinit, so initSaleView must run before any result is observed.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.mq.kiddo.common.ext.copyTextIntoClipboard
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.entity.ClientEntity
import com.mq.kiddo.partner.ui.main.manage.adapter.ManageSaleAdapter
import com.mq.kiddo.partner.ui.main.manage.viewmodel.MyClientViewModel
import com.mq.kiddo.partner.util.GlideImageLoader
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.TextFormat
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.android.synthetic.main.activity_my_client_detail.*

class MyClientDetailActivity : BaseVMActivity<MyClientViewModel>() {

    // Adapters for the client's own sales, one for today's rows and one for the month's rows; the
    // salesOwnResult observer replaces their data.
    private lateinit var mOwnDaySaleAdapter:ManageSaleAdapter
    private lateinit var mOwnMonthSaleAdapter:ManageSaleAdapter

    // Team counterparts of the two adapters above, fed by the salesTeamResult observer.
    private lateinit var mTeamDaySaleAdapter:ManageSaleAdapter
    private lateinit var mTeamMonthSaleAdapter:ManageSaleAdapter




    companion object {

        /**
         * initData and initView read this extra back under the same key with getSerializableExtra
         * and a non-null cast, so an Intent without it makes the cast throw.
         */
        fun open(context: Context, item : ClientEntity) {
            val intent = Intent(context, MyClientDetailActivity::class.java)
            intent.putExtra("ClientEntity",item)
            context.startActivity(intent)
        }
    }

    override fun initData() {
        super.initData()
        val clientData = intent.getSerializableExtra("ClientEntity") as ClientEntity
        // Both queries use the same distUserId; their results come back through the LiveData
        // observed in initView.
        mViewModel.queryOwnSalesPerformance(clientData.distUserId)
        mViewModel.queryTeamSalesPerformance(clientData.distUserId)

    }

    override fun initView() {
        super.initView()
        setToolbarTitle("我的客户")
        // This creates the adapters, so it has to come before the observers below call
        // setNewInstance on them.
        initSaleView()

        val client = intent.getSerializableExtra("ClientEntity") as ClientEntity

        GlideImageLoader.displayCircleImg(this, client.headUrl, iv_avatar)

        // Nicknames longer than six characters are cut, so an eight-character name shows its first
        // six followed by "...".
        if (!TextUtils.isEmpty(client.nickname) && client.nickname.length>6){
            tv_nickname.text = client.nickname.subSequence(0,6).toString() + "..."
        }else{
            tv_nickname.text = client.nickname
        }
        if (!TextUtils.isEmpty(client.realName)){
            // Real names longer than four characters keep only the first four inside the
            // parentheses, for example "(abcd...)".
            if (client.realName.length>4){
                tv_real_name.text = "(" + client.realName.subSequence(0,4) + "...)"
            }else{
                tv_real_name.text ="(" + client.realName + ")"
            }
        }else{
            tv_real_name.text =""
        }
        // mask the middle digits of the phone number
        if (client.mobile.length>=8){
            // An eleven-digit number keeps characters 0–2 and 7–10 and shows "****" where
            // characters 3–6 were.
            tv_mobile.text = client.mobile.substring(0,3) + "****" + client.mobile.substring(7,client.mobile.length)
        }else{
            tv_mobile.text = client.mobile
        }
        tv_mobile.setOnLongClickListener {
            // A long press copies the full, unmasked number.
            copyTextIntoClipboard(client.mobile)
            ToastUtil.showShortToast("复制成功")
            true
        }

        // Grade code "3" gets yellow text, and every other code gets white.
        tv_level.setTextColor(
            ContextCompat.getColor(
                this, if(client.gradeCode == "3")
                    R.color.yellow_800 else R.color.white))

        tv_level.text = client.agentName
        tv_orders.text = client.allQuantity.toString()
        // The text is cleared first because the currency sign and the amount are appended in two
        // steps.
        tv_consume.text = ""
        tv_consume.append(
            LightSpanString.getTextSizeString(
                "￥", 10f
            )
        )
        // The stored amount is divided by 100 before formatting, so 12345 is shown as 123.45 after
        // the small ￥.
        tv_consume.append(

            TextFormat.formatDoubleTwoDecimal(
                client.allConsumeAmount / 100.00
            )
        )
        // A null or empty time shows the not-yet-purchased placeholder.
        tv_last_time.text = if (!TextUtils.isEmpty(client.lastConsumeTime))client.lastConsumeTime else "暂未消费"
        tv_ka.text = client.inviteInfo.seniorCount.toString()
        tv_kb.text = client.inviteInfo.intermediateCount.toString()
        tv_kc.text = client.inviteInfo.primaryCount.toString()

        ll_base.setOnClickListener {
            // Opens the order centre for this client's distUserId.
            OrderCenterActivity.open(this,client.distUserId,true)
        }

        mViewModel.salesOwnResult.observe(this){
            // A result with show false hides the lists and shows the empty notice; otherwise the
            // today and month rows replace the adapter contents.
            if (it != null && !it.show){
                tv_own_empty.visibility = View.VISIBLE
                container_own.visibility = View.GONE
            }else{
                tv_own_empty.visibility = View.GONE
                container_own.visibility = View.VISIBLE
                mOwnDaySaleAdapter.setNewInstance(it!!.salesDataToday)
                mOwnMonthSaleAdapter.setNewInstance(it.salesDataMonth)

            }
        }
        mViewModel.salesTeamResult.observe(this){
            // The team section follows the same show rule with its own views and adapters.
            if (it != null && !it.show){
                tv_team_empty.visibility = View.VISIBLE
                container_team.visibility = View.GONE
            }else{
                tv_team_empty.visibility = View.GONE
                container_team.visibility = View.VISIBLE
                mTeamDaySaleAdapter.setNewInstance(it!!.salesDataToday)
                mTeamMonthSaleAdapter.setNewInstance(it.salesDataMonth)
            }

        }
    }
    private fun initSaleView() {
        // All four lists scroll vertically and start with empty adapters until a sales result
        // arrives.
        rv_own_day.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rv_own_month.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)

        mOwnDaySaleAdapter = ManageSaleAdapter(arrayListOf())
        mOwnMonthSaleAdapter = ManageSaleAdapter(arrayListOf())
        rv_own_day.adapter = mOwnDaySaleAdapter
        rv_own_month.adapter = mOwnMonthSaleAdapter

        rv_team_day.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rv_team_month.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)

        mTeamDaySaleAdapter = ManageSaleAdapter(arrayListOf())
        mTeamMonthSaleAdapter = ManageSaleAdapter(arrayListOf())
        rv_team_day.adapter = mTeamDaySaleAdapter
        rv_team_month.adapter = mTeamMonthSaleAdapter
    }

    override fun layoutRes(): Int {
        return R.layout.activity_my_client_detail
    }

    override fun viewModelClass(): Class<MyClientViewModel> {
        return MyClientViewModel::class.java
    }


}
