/*
 * Withdraws balance funds (type 0) or goods-payment funds (type 1) to a bank card. initData loads
 * the withdrawal config and the bank card list; the observers store the fee, tax, minimum and
 * remark, select the first card and enable the button. The withdraw button runs the checks in
 * withdraw(), then showVerifyDialog opens WithdrawDialog with the amount in fen. A card picked in
 * BankListActivity under request 101 replaces the selection. SignEvent sets goToSign, and onResume
 * then asks for sign status once a dialog has been shown; a true status while goToSign is set
 * closes the visible dialog.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.mq.kiddo.common.dialog.BaseDialog
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.event.SignEvent
import com.mq.kiddo.partner.ui.main.manage.fragment.WithdrawDialog
import com.mq.kiddo.partner.ui.main.manage.viewmodel.WithdrawViewModel
import com.mq.kiddo.partner.util.BankMap
import com.mq.kiddo.partner.util.EditTextUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WithdrawActivity : BaseVMActivity<WithdrawViewModel>() {

    private lateinit var withdrawDialog: BaseDialog

    /**
     * Available amount in yuan, taken from the "amount" extra. It is 0.0 when the extra is absent,
     * which also makes "withdraw all" do nothing.
     */
    private var mAmount = 0.0

    private var mHandlingFee = "" // 手续费

    private var mTaxes = "" //税金

    /**
     * Kept as text from the config. withdraw() parses it and requests the config again when it is
     * not a number, as with "" before the config arrives.
     */
    private var mMiniWithdrawAmount = "" //最小提现金额

    private var mRemark = "" //提现说明

    /**
     * Cleared when the verify dialog is first shown. Until then onResume skips the sign-status
     * query.
     */
    private var firstInto = true //第一次进入

    /**
     * Set by SignEvent and reset after every sign-status result. This means only the status check
     * that follows a sign event can close the dialog.
     */
    private var goToSign = false // 在签约页状态改变

    private var mType = 0  //0-余额提现 1-货款提现

    /**
     * Null until the bank list returns a card or one is picked. withdraw() stops with a toast
     * while it is null.
     */
    private var mSelectBankCard: BankListBean? = null


    override fun layoutRes(): Int {
        return R.layout.activity_withdraw
    }

    override fun viewModelClass(): Class<WithdrawViewModel> {
        return WithdrawViewModel::class.java
    }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        initEdit(findViewById(R.id.et_amount))
        mAmount = intent.getDoubleExtra("amount", 0.0)
        mType = intent.getIntExtra("type", 0)
        // Both types hide the same three tip views and differ only in the title. Any other type
        // sets no title.
        if (mType == 0) {
            setToolbarTitle("余额提现")
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tip_text).visibility = View.GONE
            findViewById<TextView>(R.id.tv_web).visibility = View.GONE
        } else if (mType == 1) {
            setToolbarTitle("货款提现")
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tip_text).visibility = View.GONE
            findViewById<TextView>(R.id.tv_web).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_usable_amount).text =
            "当前可提现总额" + "¥" + AmountConvertUtils.amountConversionFormat(mAmount) + "元"
        //全部提现
        findViewById<TextView>(R.id.tv_all_withdraw).setOnClickListener {
            if (mAmount == 0.0) return@setOnClickListener
            //小数点只保留两位
            findViewById<EditText>(R.id.et_amount).setText(
                AmountConvertUtils.amountConversionFormat(
                    mAmount
                ), TextView.BufferType.EDITABLE
            )
        }
        findViewById<Button>(R.id.btn_withdraw).setOnClickListener {
            withdraw()
        }
        //选择银行列表
        findViewById<View>(R.id.view_select_bank).setOnClickListener {
            selectBankList()
        }

        findViewById<TextView>(R.id.tv_web)
            .setOnClickListener {
                WebViewActivity.open(
                    this,
                    "https://docs.example/withdraw-guide"
                )
            }

        mViewModel.withdrawConfigResult.observe(this) { mBean ->
            if (mBean != null) {
                mHandlingFee = mBean.handlingFee
                mTaxes = mBean.taxes
                mMiniWithdrawAmount = mBean.miniWithdrawAmount
                mRemark = mBean.remark
                findViewById<TextView>(R.id.tv_note).text = mBean.remark
            }
        }

        // Only a non-empty list changes the selection. The first card is taken and shown with the
        // last four digits of its number in brackets. A null or empty list leaves the button in
        // its layout state.
        mViewModel.bankListResult.observe(this) {
            if (it != null && it.isNotEmpty()) {
                mSelectBankCard = it[0]
                findViewById<TextView>(R.id.tv_bank_name).text =
                    it[0].bankName + "（${it[0].cardNumber?.substring(it[0].cardNumber!!.length - 4)}）"
                Glide.with(this).load(BankMap.getBankMap().getBankIcon(it[0].bankCode))
                    .into(findViewById<ImageView>(R.id.iv_bank))
                findViewById<Button>(R.id.btn_withdraw).isEnabled = true
            }
        }
        // A null result only resets the flag. The dialog is dismissed only when the status is
        // true, the dialog is visible and goToSign is set. onResume requests this status only
        // after showVerifyDialog has assigned withdrawDialog.
        mViewModel.isSignRWFResult.observe(this) {
            if (it == null) {
                goToSign = false
                return@observe
            }
            if (it) {
                if (withdrawDialog.isVisible && goToSign) {
                    withdrawDialog.dismiss()
                }
            }
            goToSign = false
        }
    }

    /**
     * 立即提现
     */
    private fun withdraw() {
        if (mSelectBankCard == null) {
            showToast("请选择银行卡")
            return
        }
        if (findViewById<EditText>(R.id.et_amount).text.isEmpty()) return
        // A missing or unparsable minimum stops here and triggers a new config request. The user
        // must tap again once the config loads.
        val miniAmount = mMiniWithdrawAmount.toDoubleOrNull() ?: run {
            mViewModel.withdrawConfig()
            return
        }
        if (findViewById<EditText>(R.id.et_amount).text.toString()
                .toDouble() < miniAmount
        ) {
            showToast("最小提现金额为$mMiniWithdrawAmount")
            return
        }
        // The cap uses the same formatted value that "withdraw all" writes into the field. That
        // prefilled value therefore passes this check.
        if (findViewById<EditText>(R.id.et_amount).text.toString()
                .toDouble() > AmountConvertUtils.amountConversionFormat(mAmount).toDouble()
        ) {
            showToast("余额不足")
            return
        }


        showVerifyDialog()
    }

    private fun showVerifyDialog() {
        // Converts yuan to fen by moving the decimal point two places, so "12.34" becomes 1234
        // before it is passed as a Long.
        val mAmount =
            findViewById<EditText>(R.id.et_amount).text.toString().toBigDecimal().movePointRight(2) //to分
        withdrawDialog =
            WithdrawDialog.newInstance(
                mSelectBankCard!!,
                mAmount.toLong(),
                mHandlingFee,
                mTaxes,
                mType
            )
        // From now on, onResume checks sign status whenever the screen returns to the foreground.
        firstInto = false
        withdrawDialog.show(supportFragmentManager)
    }


    /**
     * 选择银行卡列表
     */
    private fun selectBankList() {
        // 跳转银行卡列表页
        startActivityForResult(Intent(this, BankListActivity::class.java), 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks leave the selection unchanged. When "empty" is
        // true, no card remains, so the selection is cleared and the button disabled; otherwise
        // the returned card replaces the selection.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data?.getBooleanExtra("empty", false) == true) {
                mSelectBankCard = null
                findViewById<TextView>(R.id.tv_bank_name).text = "未绑定银行卡"
                findViewById<ImageView>(R.id.iv_bank).setImageDrawable(null)
                findViewById<Button>(R.id.btn_withdraw).isEnabled = false
            } else {
                val bankCard = data?.getParcelableExtra<BankListBean>("data")
                mSelectBankCard = bankCard
                findViewById<TextView>(R.id.tv_bank_name).text =
                    bankCard?.bankName + "（${bankCard?.cardNumber?.substring(bankCard.cardNumber!!.length - 4)}）"
                Glide.with(this).load(BankMap.getBankMap().getBankIcon(bankCard?.bankCode ?: ""))
                    .into(findViewById<ImageView>(R.id.iv_bank))
                findViewById<Button>(R.id.btn_withdraw).isEnabled = true
            }
        }
    }

    override fun initData() {
        super.initData()
        mViewModel.withdrawConfig()
        mViewModel.queryBankList()
    }

    private fun initEdit(editText: EditText) {
        //限制仅能输入两位小数
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                EditTextUtil.keepTwoDecimals(editText, 9)
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
    }


    /**
     * 从签约页回来，走到这里
     */
    override fun onResume() {
        super.onResume()
        // Skipped on first display. After a verify dialog has been shown, every return to this
        // screen, such as from the signing page, queries sign status again.
        if (!firstInto) {
            mViewModel.isSignRWF()
        }
    }


    /**
     * 签约状态改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(signEvent: SignEvent) {
        // Only marks the flag. The isSignRWFResult observer closes the dialog later, once the
        // status comes back true.
        goToSign = true
    }
}
