/*
 * Shows the outcome of a withdrawal, chosen by the boolean "result" extra, which defaults to
 * false, so a missing extra shows the failure text. On success it also posts WithdrawSuccessEvent
 * on the default EventBus and opens a ConfirmDialog. In either case the confirm button closes the
 * screen.
 */
package com.mq.kiddo.partner.ui.main.manage.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.mq.kiddo.common.dialog.ConfirmDialog
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseActivity
import com.mq.kiddo.partner.ui.main.manage.event.WithdrawSuccessEvent

import org.greenrobot.eventbus.EventBus

class WithdrawResultActivity : BaseActivity() {
    override fun layoutRes() = R.layout.activity_withdraw_result

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle("提现结果")

        val ret = intent.getBooleanExtra("result", false)
        if (ret) {
            findViewById<TextView>(R.id.tv_status).text = "提现成功"
            findViewById<TextView>(R.id.tv_time).text = ""
            // Other parts of the app learn of the success through this event, which is posted each
            // time onCreate runs with a true result.
            EventBus.getDefault().post(WithdrawSuccessEvent())

            // The dialog is set to single-confirm, so it offers only one button.
            ConfirmDialog.newInstance()
                .setMsg("已成功收到您的提现需求，具体到账时间，详见平台提现说明。")
                .setIsSingleConfirm(true)
                .show(supportFragmentManager)

        } else {
            findViewById<TextView>(R.id.tv_status).text = "提现失败"
            findViewById<TextView>(R.id.tv_time).text = ""
        }

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            finish()
        }
    }
}
