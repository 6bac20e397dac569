/*
 * Lets the user pick a country or region, type a new mobile number and ask ModifyMobileViewModel
 * for an SMS code. When codeResult reports true, it opens ModifyMobileCodeVerifyActivity with the
 * number and areaCode. areaCode is shared state: the area picker result rewrites it, the text
 * watcher and the length filter read it, and both requests send it. When the verify screen returns
 * RESULT_OK, this screen closes as well.
 */
package com.mq.kiddo.partner.ui.main.mine.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import androidx.activity.result.contract.ActivityResultContracts
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.login.activity.AreaActivity
import com.mq.kiddo.partner.ui.login.repository.CountryAreaCodeDTO
import com.mq.kiddo.partner.ui.main.mine.viewmodel.ModifyMobileViewModel
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.android.synthetic.main.activity_modify_mobile.*

class ModifyMobileActivity : BaseVMActivity<ModifyMobileViewModel>() {

    // Area code sent with each request; "86" is the default and selects the 11-digit rules below.
    private var areaCode = "86"

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, ModifyMobileActivity::class.java))
        }
    }

    override fun layoutRes(): Int {
        return R.layout.activity_modify_mobile
    }

    override fun viewModelClass(): Class<ModifyMobileViewModel> {
        return ModifyMobileViewModel::class.java
    }
    // Registered as a field so it exists before the activity starts, as the Activity Result API
    // requires. Only an OK result closes this screen, and the verify screen sets that after the
    // number has been changed.
    private val activityForModifyMobileVerifyCode =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                finish()
            }
        }

    private val activityForArea =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val areaBean = result.data?.getParcelableExtra<CountryAreaCodeDTO>("areaBean")
                // Clearing the number first runs afterTextChanged on empty text, which disables
                // tv_get_code under either rule. It also leaves nothing for the new length filter
                // to cut.
                edt_phone.setText("")
                areaBean?.let {
                    // A bean without a code falls back to "86", so the 11-digit rules apply again.
                    areaCode = it.code ?: "86"
                    tv_area.text = it.chineseName + "（+${it.code}）"
                }
                // Mainland numbers are 11 digits; other regions allow up to 20
                edt_phone.filters = arrayOf(InputFilter.LengthFilter(
                    if (areaCode == "86")
                        11
                    else
                        20
                ))
            }
        }

    override fun initView() {
        setToolbarTitle("更换手机号")
        tv_area.setOnClickListener {
            val intent = Intent(this, AreaActivity::class.java)
            activityForArea.launch(intent)
        }
        edt_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Example: with "86", 10 digits keep the button disabled and 11 enable it; with
                // any other code, a single digit is enough.
                if (areaCode == "86") {
                    tv_get_code.isEnabled = s?.length == 11
                } else {
                    tv_get_code.isEnabled = (s?.length ?: 0) > 0
                }
            }

        })
        tv_get_code.setOnClickListener {
            mViewModel.getVerifyCode(edt_phone.text.toString(), areaCode)
        }
        mViewModel.codeResult.observe(this) {
            if (it) {
                ToastUtil.showShortToast("短信发送成功")
                activityForModifyMobileVerifyCode.launch(
                    Intent(
                        this@ModifyMobileActivity,
                        ModifyMobileCodeVerifyActivity::class.java
                    ).putExtra("phone", edt_phone.text.toString()).putExtra("areaCode", areaCode)
                )
            }
        }
    }
}
