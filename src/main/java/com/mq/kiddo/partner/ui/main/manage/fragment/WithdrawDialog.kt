/*
 * A two-step withdrawal dialog. On opening it asks the server to send a withdrawal SMS code and to
 * compute the fee and tax for the amount. When the six-digit style code input completes, it
 * submits the withdrawal with the fee and tax figures that came back. Every request runs in a
 * coroutine on the IO dispatcher and posts its result to one of the LiveData fields, and the
 * observers registered in convertView react on the main thread. A code-300 reply swaps the code
 * panel for a signing panel, from which the user can either bind a mobile number with its own SMS
 * code or open a signing page.
 */
package com.mq.kiddo.partner.ui.main.manage.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.dialog.BaseDialog
import com.mq.kiddo.common.dialog.ViewHolder
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.mall.utils.AmountConvertUtils
import com.mq.kiddo.mall.utils.clickWithTrigger
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.main.manage.activity.WithdrawActivity
import com.mq.kiddo.partner.ui.main.manage.activity.WithdrawResultActivity
import com.mq.kiddo.partner.ui.main.manage.bean.BankListBean
import com.mq.kiddo.partner.ui.main.manage.bean.ComputeTaxeBean
import com.mq.kiddo.partner.ui.main.manage.event.SignEvent
import com.mq.kiddo.partner.util.EventBusUtil
import com.mq.kiddo.partner.util.KiddolCountDownTimer
import com.mq.kiddo.partner.util.Md5Tool
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.SoftInputUtil
import com.mq.kiddo.partner.util.ToastUtil
import com.wynsbin.vciv.VerificationCodeInputView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reads its inputs from the argument bundle built by newInstance, so it must be created through
 * that factory rather than the bare constructor.
 */
class WithdrawDialog : BaseDialog() {
    /**
     * Card whose holder name, ID number, bank name and card number are copied into the withdraw
     * request, with each field falling back to an empty string when the card is absent.
     */
    private var bankCard: BankListBean? = null
    /**
     * Sent unchanged both to the fee computation and to the withdraw request.
     */
    private var mAmount: Long = 0 //提现金额
    /**
     * Rate as a decimal string, shown as a percentage next to the computed fee.
     */
    private var mHandlingFee: String = ""   //手续费费率
    private var mTaxes: String = ""  //服务费费率

    private var timer: KiddolCountDownTimer? = null
    /**
     * Guards onComplete so that one completed code triggers at most one withdraw request. It is
     * set back to true only when sending the code fails or when the withdraw reply falls into the
     * generic error branch.
     */
    private var isFirst: Boolean = true

    private var mType: Int = 0   //提现类型
    /**
     * Stays an empty string until a successful fee computation arrives, so a submission made
     * before that carries empty fee and tax values.
     */
    private var commitHandling: String = "" //手续费 提交时需求
    private var commitTaxes: String = ""   //服务费 提交时需求

    private var bindTimer: KiddolCountDownTimer? = null

    /**
     * Each request writes its outcome here with postValue from the IO coroutine. The observers in
     * convertView, tied to this dialog's lifecycle, then update the views on the main thread.
     */
    val computeResult: MutableLiveData<ApiResult<ComputeTaxeBean>> = MutableLiveData()
    val verifyCodeResult: MutableLiveData<ApiResult<Any>> = MutableLiveData()
    val withdrawResult: MutableLiveData<ApiResult<Any>> = MutableLiveData()
    val sendBindCodeResult: MutableLiveData<ApiResult<Any>> = MutableLiveData()
    val bindResult: MutableLiveData<ApiResult<Any>> = MutableLiveData()
    val signResult: MutableLiveData<ApiResult<Any>> = MutableLiveData()

    @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
    override fun convertView(holder: ViewHolder?, dialog: BaseDialog?) {

        // The three panels are mutually exclusive: code entry, signing warning and binding form.
        // The click handlers and the withdraw observer toggle their visibility.
        val clMessageCode = holder?.getView<ConstraintLayout>(R.id.cl_message_code)
        val clSignWarn = holder?.getView<ConstraintLayout>(R.id.cl_sign_warn)
        val clSignBinding = holder?.getView<ConstraintLayout>(R.id.cl_sign_binding)

        val tvTimer = holder?.getView<TextView>(R.id.tv_timer)
        val tvSendHint = holder?.getView<TextView>(R.id.tv_send_hint)
        val tvWithdrawAmount = holder?.getView<TextView>(R.id.tv_withdraw_amount)
        val tvHandling = holder?.getView<TextView>(R.id.tv_handling)
        val tvTaxes = holder?.getView<TextView>(R.id.tv_taxes)

        val verificationCodeInput = holder?.getView<VerificationCodeInputView>(R.id.et_code_view)
        val containerPhone = holder?.getView<CardView>(R.id.container_phone)

        val etPhone = holder?.getView<EditText>(R.id.et_phone)
        val etCode = holder?.getView<EditText>(R.id.et_code)
        val etName = holder?.getView<EditText>(R.id.et_name)
        val etIdCard = holder?.getView<EditText>(R.id.et_id_card)
        val tvSendCode = holder?.getView<TextView>(R.id.btn_send_code)

        //提现银行卡
        bankCard = arguments?.getParcelable("bank")
        // Missing arguments default to zero or an empty string rather than failing here.
        mAmount = arguments?.getLong("mAmount") ?: 0
        mHandlingFee = arguments?.getString("mHandlingFee") ?: ""
        mTaxes = arguments?.getString("mTaxes") ?: ""
        mType = arguments?.getInt("mType") ?: 0

        //关闭弹窗
        holder?.setOnClickListener(R.id.iv_close) {
            dismiss()
        }

        holder?.setOnClickListener(R.id.iv_sign_close) {
            dismiss()
        }

        // Moves from the signing warning to the binding form. The cancel handler below reverses
        // this and returns to the warning, not to code entry.
        holder?.setOnClickListener(R.id.tv_sign_binding) {
            clMessageCode?.visibility = View.GONE
            clSignWarn?.visibility = View.GONE
            clSignBinding?.visibility = View.VISIBLE
        }

        holder?.setOnClickListener(R.id.tv_binding_cancel) {
            clMessageCode?.visibility = View.GONE
            clSignWarn?.visibility = View.VISIBLE
            clSignBinding?.visibility = View.GONE
        }

        // A blank phone only shows a toast and sends nothing. Otherwise the code request goes out,
        // and sendBindCodeResult disables the button's look and starts its countdown.
        tvSendCode?.setOnClickListener {
            if (etPhone?.text.toString().trim().isEmpty()) {
                requireContext().showToast("请输入手机号")
            } else {
                val map = HashMap<String, String>()
                map["mobile"] = etPhone?.text.toString().trim()
                lifecycleScope.launch(Dispatchers.IO) {
                    val sendSignBindingVerifyCode =
                        answer { RetrofitHelper.manageApi.sendSignBindingVerifyCode(map) }
                    sendBindCodeResult.postValue(sendSignBindingVerifyCode)
                }
            }
        }

        // Checks the fields in order (phone, code, name, ID card) and stops at the first blank
        // one, so only one toast appears per tap.
        holder?.setOnClickListener(R.id.tv_binding_confirm) {
            if (etPhone?.text.toString().trim().isEmpty()) {
                ToastUtil.showShortToast("请输入手机号")
            } else if (etCode?.text.toString().trim().isEmpty()) {
                ToastUtil.showShortToast("请输入验证码")
            } else if (etName?.text.toString().trim().isEmpty()) {
                ToastUtil.showShortToast("请输入姓名")
            } else if (etIdCard?.text.toString().trim().isEmpty()) {
                ToastUtil.showShortToast("请输入身份证号")
            } else {
                val map = HashMap<String, String>()
                map["accountMobile"] = etPhone?.text.toString().trim()
                map["realName"] = etName?.text.toString().trim()
                map["idCard"] = etIdCard?.text.toString().trim()
                map["code"] = etCode?.text.toString().trim()
                // The user id comes from the stored session rather than from the form.
                map["userId"] = Setting.userInfo.userId
                lifecycleScope.launch(Dispatchers.IO) {
                    val signBindingRWF = answer { RetrofitHelper.manageApi.signBindingRWF(map) }
                    bindResult.postValue(signBindingRWF)
                }
            }
        }

        // Sends an empty parameter map. The reply's data is treated as a page address in the
        // signResult observer.
        holder?.setOnClickListener(R.id.tv_sign_sign) {
            val map = HashMap<String, String>()
            lifecycleScope.launch(Dispatchers.IO) {
                val signSignRWF = answer { RetrofitHelper.manageApi.signSignRWF(map) }
                signResult.postValue(signSignRWF)
            }
        }

        // Lets the user re-request the withdrawal code. A successful reply restarts the 60-second
        // countdown on this same view.
        tvTimer?.clickWithTrigger {
            //重新发送验证码
            sendWithdrawVerifyCode()
        }

        verificationCodeInput?.setOnInputListener(object :
            VerificationCodeInputView.OnInputListener {
            @SuppressLint("SetTextI18n")
            override fun onInput() {
            }

            // Fires when every code cell is filled. A second completion while a request is pending
            // is ignored through isFirst.
            override fun onComplete(content: String) {
                //防止重复提交
                if (isFirst) {
                    isFirst = false
                    initiateWithdraw(content)
                }
            }
        })

        //获取服务与税费
        computeTaxAndHandlingFee(mAmount)
        //监听返回数据
        computeResult.observe(this) {
            if (it?.code == 200) {
                // The rate string is shifted two places and trimmed for the percentage. For
                // example "0.006" becomes 0.600, then "0.6", and is displayed as "(0.6%)" after
                // the formatted fee amount.
                tvHandling?.text = "¥${AmountConvertUtils.amountConversionFormat(it.data?.handlingFee?.toDouble() ?: 0.0)}（${mHandlingFee.toBigDecimal().movePointRight(2).stripTrailingZeros().toPlainString()}%）"
                tvTaxes?.text = "¥${AmountConvertUtils.amountConversionFormat(it.data?.taxes?.toDouble() ?: 0.0)}（${mTaxes.toBigDecimal().movePointRight(2).stripTrailingZeros().toPlainString()}%）"
                tvWithdrawAmount?.text = "¥${AmountConvertUtils.amountConversionFormat(it.data?.amount?.toDouble() ?: 0.0)}"
                // Keeps the server's raw strings, not the formatted text, for the later withdraw
                // request, and defaults to "0.0" when data is missing.
                commitHandling = it.data?.handlingFee ?: "0.0"  //手续费 提交时需求
                commitTaxes = it.data?.taxes ?: "0.0" //服务费 提交时需求
            } else {
                requireContext().showToast(it?.message ?: "")
            }
        }

        //发送验证码
        verifyCodeResult.observe(this) {
            if (it?.code == 200) {
                //发送验证码
                ToastUtil.showShortToast("短信发送成功")
                // Shows only the last four digits, so "13800001234" yields "1234". Numbers of four
                // characters or fewer leave the hint panel hidden.
                if (Setting.userInfo.mobile.isNotEmpty() && Setting.userInfo.mobile.length > 4) {
                    tvSendHint?.text = "验证码已发送至${Setting.userInfo.mobile.substring(Setting.userInfo.mobile.length - 4)}的手机中"
                    containerPhone?.visibility = View.VISIBLE
                }
                startCount(tvTimer!!)
                // Clears any digits already typed so that the freshly sent code is entered from
                // scratch.
                verificationCodeInput?.clearCode()
            } else {
                requireContext().showToast(it?.message ?: "")
                // Re-arms submission so the user can retry after the code failed to send.
                isFirst = true
            }
        }
        //监听提现
        withdrawResult.observe(this) {
            // On success, opens the result screen with result=true, closes the dialog, and
            // finishes the hosting withdraw activity, so the user lands on the result screen.
            if (it?.code == 200) {
                startActivity(
                    Intent(activity, WithdrawResultActivity::class.java).putExtra("result", true)
                )
                //关闭弹窗
                dismiss()
                //关闭提现页面
                (activity as WithdrawActivity).finish()
            } else if (it?.code == 300) {
                // A 300 reply hides the keyboard and switches to the signing warning panel.
                // isFirst is left unchanged in this branch.
                SoftInputUtil.hideSoftInput(clMessageCode)
                clMessageCode?.visibility = View.GONE
                clSignWarn?.visibility = View.VISIBLE
            } else {
                requireContext().showToast(it?.message ?: "请求失败")
                isFirst = true
            }
        }

        sendBindCodeResult.observe(this) {
            if (it?.code == 200) {
                //发送验证码
                ToastUtil.showShortToast("短信发送成功")
                // Greys the send button and clears its background before starting the 60-second
                // bind countdown on it.
                tvSendCode?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_D8))
                tvSendCode?.background =
                    ContextCompat.getDrawable(requireContext(), R.drawable.shape_transparent)
                startBindCount(tvSendCode!!)
            } else {
                requireContext().showToast(it?.message ?: "请求失败")
            }
        }

        bindResult.observe(this) {
            if (it?.code == 200) {
                ToastUtil.showShortToast("绑定成功")
                // A successful binding closes the whole dialog rather than returning to the code
                // panel.
                dismiss()
            } else {
                requireContext().showToast(it?.message ?: "请求失败")
            }
        }

        signResult.observe(this) {
            // Acts only on a 200 reply with non-empty data. It broadcasts SignEvent and opens the
            // returned address in WebViewActivity, and other replies are silently ignored.
            if (it?.code == 200 && it.data.toString().isNotEmpty()) {
                EventBusUtil.post(SignEvent())
                WebViewActivity.open(requireContext(), it.data.toString(), false, false)
            }
        }


        //一进页面就发送验证码
        sendWithdrawVerifyCode()
    }

    /**
     * Called once at the end of convertView and again from the timer tap. Each call builds a new
     * timestamp and signature.
     */
    private fun sendWithdrawVerifyCode() {
        val hashMap = HashMap<String, Any>()
        hashMap["mobile"] = Setting.userInfo.mobile
        val time = System.currentTimeMillis()
        hashMap["currentTime"] = time
        // The signature is the MD5 digest of the mobile number, a fixed string and the same
        // millisecond timestamp sent as currentTime, so the two values must come from one reading
        // of the clock.
        hashMap["sign"] =
            Md5Tool.encoder(Setting.userInfo.mobile + "SIGN_SALT_PLACEHOLDER" + time)
        lifecycleScope.launch(Dispatchers.IO) {
            val sendWithdrawVerifyCode = answer { RetrofitHelper.manageApi.sendWithdrawVerifyCode(hashMap) }
            verifyCodeResult.postValue(sendWithdrawVerifyCode)
        }
    }

    /**
     * 获取服务费与手续费
     */
    private fun computeTaxAndHandlingFee(mAmount: Long) {
        // The amount goes out as the same Long that is later submitted, so the computed fee
        // matches the submitted amount.
        val hashMap = HashMap<String, Any>()
        hashMap["amount"] = mAmount
        lifecycleScope.launch(Dispatchers.IO) {
            val computeTaxAndHandlingFee =
                answer { RetrofitHelper.manageApi.computeTaxAndHandlingFee(hashMap) }
            computeResult.postValue(computeTaxAndHandlingFee)
        }

    }

    /**
     * 提交提现申请
     */
    private fun initiateWithdraw(content: String) {
        // Gathers the phone number from the session, the amount, the fee and tax from the last
        // computation, the card details, the withdrawal type and the entered code into one
        // request.
        val map: HashMap<String, Any> = HashMap()
        map["accountMobile"] = Setting.userInfo.mobile
        map["amount"] = mAmount //提现金额
        map["handlingFee"] = commitHandling //手续费
        map["taxes"] = commitTaxes  //服务费
        map["accountName"] = bankCard?.accountName ?: "" //姓名
        map["idCard"] = bankCard?.idCard ?: "" //证件号
        map["bankName"] = bankCard?.bankName?:"" //银行名称
        map["cardNumber"] = bankCard?.cardNumber?:"" //银行卡号
        map["withdrawType"] = mType  //提现类型
        map["captcha"] = content //验证码
        lifecycleScope.launch(Dispatchers.IO) {
            val withdraw = answer { RetrofitHelper.manageApi.initiateWithdraw(map) }
            withdrawResult.postValue(withdraw)
        }
    }

    /** The call's answer; a failed call (network, parse) answers as an error result instead of crashing. */
    private suspend fun <T> answer(call: suspend () -> ApiResult<T>): ApiResult<T> =
        try { call() } catch (e: Throwable) { ApiException.build(e).toResponse() }

    /**
     * 启动定时器
     * @param textView TextView
     */
    private fun startCount(textView: TextView) {
        // 60000 ms in 1000 ms steps, meaning sixty one-second ticks on the given view. Each call
        // replaces the reference to the previous timer without cancelling it.
        timer = KiddolCountDownTimer(requireContext(), textView, 60000, 1000)
        timer?.start()
    }

    /**
     * A separate timer for the binding code button, so the two countdowns run independently and
     * are released separately in onDestroy.
     */
    private fun startBindCount(textView: TextView) {
        bindTimer = KiddolCountDownTimer(requireContext(), textView, 60000, 1000)
        bindTimer?.start()
    }

    //销毁界面时 释放定时器
    override fun onDestroy() {
        // Both timers are cancelled and cleared here, so no tick runs against views of a destroyed
        // dialog.
        super.onDestroy()
        timer?.cancel()
        timer = null
        bindTimer?.cancel()
        bindTimer = null
    }

    override fun intLayoutId(): Int {
        return R.layout.dialog_withdraw
    }

    companion object {

        /**
         * 提现弹窗
         * @param bank 银行卡实体类
         */
        fun newInstance(
            bank: BankListBean,
            mAmount: Long,
            mHandlingFee: String,
            mTaxes: String,
            mType: Int
        ): BaseDialog {
            // The keys written here must match the ones read at the top of convertView. A mismatch
            // would silently fall back to the zero or empty defaults.
            val args = Bundle()
            args.putParcelable("bank", bank)
            args.putLong("mAmount", mAmount) //提现金额
            args.putString("mHandlingFee", mHandlingFee) //手续费费率
            args.putString("mTaxes", mTaxes) //服务费费率
            args.putInt("mType", mType) //提现类型
            return WithdrawDialog().apply { arguments = args }
        }

    }

}
