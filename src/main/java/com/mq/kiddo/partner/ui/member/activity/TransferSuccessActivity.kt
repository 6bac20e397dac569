/*
 * Confirmation shown after a transfer is submitted. The "day" extra is inserted into the review
 * message, and a missing extra appears as the text "null".
 */
package com.mq.kiddo.partner.ui.member.activity

import android.os.Bundle
import android.widget.TextView
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseActivity

class TransferSuccessActivity : BaseActivity() {
    override fun layoutRes(): Int = R.layout.activity_transfer_success

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val day = intent.getStringExtra("day")
        findViewById<TextView>(R.id.tv_day).text = "我们将在" + day + "个工作日内完成审核，如打款无误我们将为您人工升级，请您留意短信通知"
    }
}
