/*
 * Collects a phone number and area code to bind to a WeChat login, identified by the wxCode extra
 * this screen receives. Tapping the code button, once the agreement checkbox is selected, asks
 * BindPhoneViewModel to send an SMS code. When codeResult emits true, the phone, areaCode and
 * wxCode go on to InputVerifyCodeActivity. If that screen returns RESULT_OK, this activity also
 * sets RESULT_OK and finishes, so the result reaches whoever launched it. Picking a region in
 * AreaActivity clears the number and changes both its length limit and the rule that enables the
 * code button.
 */
package com.mq.kiddo.partner.ui.login.activity

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.login.repository.CountryAreaCodeDTO
import com.mq.kiddo.partner.ui.login.viewmodel.BindPhoneViewModel
import com.mq.kiddo.partner.util.ToastUtil

/**
 * 绑定手机号
 */
class BindPhoneActivity : BaseVMActivity<BindPhoneViewModel>() {

    /**
     * Read from the launching intent in initView and forwarded unchanged to the verification
     * screen.
     */
    private var wxCode = ""
    /**
     * Dialing code without the plus sign; "86" switches on the 11-character rule in the text
     * watcher and the length filter. initView overwrites this default from the intent extra.
     */
    private var areaCode = "86"

    /**
     * Only RESULT_OK is relayed to this activity's caller; any other result leaves this screen
     * open for another attempt.
     */
    private val activityForInputVerifyCode =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == RESULT_OK) {
                setResult(RESULT_OK)
                finish()
            }
        }
    private val activityForArea =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The number field is cleared before the new length filter is set, so text typed for
            // another region, up to 20 characters, does not remain under the 11-character limit.
            if (it.resultCode == RESULT_OK) {
                // The picked region arrives as the "areaBean" parcelable; if it is missing, the
                // field is still cleared and the previous areaCode and label stay.
                val countryAreaCodeDTO =
                    it.data?.getParcelableExtra<CountryAreaCodeDTO>("areaBean")
                // 清除输入框，地区重新展示
                findViewById<EditText>(R.id.edt_phone).setText("")
                countryAreaCodeDTO?.let { areaBean ->
                    areaCode = areaBean.code ?: "86"
                    findViewById<TextView>(R.id.tv_area).text = "${areaBean.chineseName}（+${areaBean.code}）"
                }
                // 设置手机输入框的最大长度
                findViewById<EditText>(R.id.edt_phone).filters = arrayOf(InputFilter.LengthFilter(if (areaCode == "86") 11 else 20))
            }
        }

    override fun viewModelClass() = BindPhoneViewModel::class.java

    override fun layoutRes() = R.layout.activity_bind_phone

    override fun initView() {
        // Both extras go through toString(), so wxCode and areaCode always hold non-null strings
        // from here on.
        wxCode = intent.getStringExtra("wxCode").toString()
        areaCode = intent.getStringExtra("areaCode").toString()
        initRuleText()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_area).setOnClickListener {
            activityForArea.launch(Intent(this@BindPhoneActivity, AreaActivity::class.java))
        }
        findViewById<ImageView>(R.id.iv_agree_rules).setOnClickListener {
            // The image's selected state is the only record of agreement, and it is checked by the
            // code button below.
            findViewById<ImageView>(R.id.iv_agree_rules).isSelected = !findViewById<ImageView>(R.id.iv_agree_rules).isSelected
        }
        findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            // Without agreement only a toast is shown and no request is made.
            if (findViewById<ImageView>(R.id.iv_agree_rules).isSelected.not()) {
                ToastUtil.showShortToast("请勾选用户协议")
                return@setOnClickListener
            }
            // The outcome arrives asynchronously through codeResult, which is observed below.
            mViewModel.getWxBindPhoneVerifyCode(
                findViewById<EditText>(R.id.edt_phone).text.toString(),
                areaCode
            )
        }
        findViewById<EditText>(R.id.edt_phone).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Enables the code button only for exactly 11 characters when areaCode is "86", so 10
            // stays disabled, and for any non-empty input otherwise. areaCode is read on every
            // edit, so the rule follows region changes.
            override fun afterTextChanged(s: Editable?) {
                if (areaCode == "86") {
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = s?.length == 11
                } else {
                    findViewById<TextView>(R.id.tv_get_code).isEnabled = s != null && s.isNotEmpty()
                }
            }
        })
        // A false value does nothing here; only true advances. The phone is read from the field
        // when the result arrives, not when the request was made.
        mViewModel.codeResult.observe(this) {
            if (it) {
                ToastUtil.showShortToast("短信发送成功")
                val intent = Intent(this@BindPhoneActivity, InputVerifyCodeActivity::class.java)
                intent.putExtra("phone", findViewById<EditText>(R.id.edt_phone).text.toString())
                intent.putExtra("areaCode", areaCode)
                // Fixed type value sent together with wxCode for this WeChat flow.
                intent.putExtra("type", "wechatLogin")
                intent.putExtra("wxCode", wxCode)
                activityForInputVerifyCode.launch(intent)
            }
        }
    }

    /**
     * Builds the agreement sentence with three clickable ranges, each opening a page in
     * WebViewActivity. Offsets are character indices: the 7-character lead-in ends at 7, 《平台服务协议》
     * covers 7–15, 《隐私政策》 covers 15–21 and 《平台推广协议》 covers 21–29, the end of the text. Any edit to
     * the sentence needs these offsets shifted.
     */
    private fun initRuleText() {
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append("我已阅读并同意《平台服务协议》《隐私政策》《平台推广协议》")
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //协议
                WebViewActivity.open(
                    this@BindPhoneActivity,
                    "https://static.partner-host.example/addol-platform-agreement.html"
                )
            }
        }, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //隐私
                WebViewActivity.open(
                    this@BindPhoneActivity,
                    "https://oss-files.partner-host.example/addol-privacy.html"
                )
            }
        }, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //推广协议
                WebViewActivity.open(
                    this@BindPhoneActivity,
                    "https://static.partner-host.example/addol-sale-agreement.html"
                )
            }
        }, 21, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The same three ranges are recoloured with text_74 and have their underline turned off,
        // so the links read as coloured text rather than default underlined links.
        spannableStringBuilder.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@BindPhoneActivity, R.color.text_74)
                ds.isUnderlineText = false
            }
        }, 7, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@BindPhoneActivity, R.color.text_74)
                ds.isUnderlineText = false
            }
        }, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(object : UnderlineSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@BindPhoneActivity, R.color.text_74)
                ds.isUnderlineText = false
            }
        }, 21, 29, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_rules).text = spannableStringBuilder
        // LinkMovementMethod is required for ClickableSpan taps to fire; the transparent highlight
        // hides the press highlight.
        findViewById<TextView>(R.id.tv_rules).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_rules).highlightColor = ContextCompat.getColor(this, R.color.transparent)
    }
}
