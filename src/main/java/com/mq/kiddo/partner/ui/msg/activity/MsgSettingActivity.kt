/*
 * Manages message reminders through two server-backed push switches, one locally stored
 * recommendation switch, and a link to the system notification settings. initData asks
 * MsgCenterViewModel for the current push flags. When pushSwitchResult delivers them, the observer
 * set up in onCreate fills the two switches and then attaches listeners that send "1" or "0" back
 * through the view model. The local switch reads and writes MMKV under "Setting_Recommend", and
 * onResume re-checks whether the system allows notifications.
 */
package com.mq.kiddo.partner.ui.msg.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.base.BaseVMActivity
import com.mq.kiddo.partner.ui.msg.viewmodel.MsgCenterViewModel
import com.mq.kiddo.partner.util.LightSpanString
import com.mq.kiddo.partner.util.MMKVUtil
import kotlinx.android.synthetic.main.activity_msg_setting.*

class MsgSettingActivity : BaseVMActivity<MsgCenterViewModel>() {
    override fun layoutRes(): Int {
        return R.layout.activity_msg_setting
    }

    override fun viewModelClass(): Class<MsgCenterViewModel> {
        return MsgCenterViewModel::class.java
    }

    override fun initData() {
        super.initData()
        mViewModel.queryPushSwitch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle("提醒设置")
        tv_go_setting.text =
            "如果你要关闭或开启消息提醒，请在系统“设置-通知”功能中找到${getString(R.string.app_name)}进行更改。"
        tv_go_setting.append(LightSpanString.getLightString("去更改", Color.parseColor("#141414")))
        // The listener sits on the whole text view, so a tap anywhere in it, not only on the
        // appended span, opens the settings.
        tv_go_setting.setOnClickListener {
            goToSet(this)
        }
        // A missing key reads as "1", so the switch starts on; any other stored value, such as the
        // "-1" the listener writes, shows it off.
        switch_recommend.isChecked = MMKVUtil.decodeString("Setting_Recommend", "1") == "1"
        mViewModel.pushSwitchResult.observe(this) { bean ->
            if (bean == null) return@observe
            // Checked states are set before any listener is attached, so the first result fills
            // the switches without sending those values back to the server.
            switch_customer.isChecked = bean.customDynamicPush == "1"
            switch_profit.isChecked = bean.profitPush == "1"
            switch_profit.setOnCheckedChangeListener { _, p1 ->
                if (p1)
                    mViewModel.switchProfitPush("1")
                else mViewModel.switchProfitPush("0")
            }
            switch_customer.setOnCheckedChangeListener { _, p1 ->
                if (p1)
                    mViewModel.switchCustomPush("1")
                else mViewModel.switchCustomPush("0")
            }
        }
        switch_recommend.setOnCheckedChangeListener { _, p1 ->
            if (p1) {
                MMKVUtil.encodeString("Setting_Recommend", "1")

            } else {
                MMKVUtil.encodeString("Setting_Recommend", "-1")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from the system settings page shows the user's
        // latest choice.
        tv_status.text = if (checkNotifySetting(this)) "已开启" else "已关闭"
    }


    /**
     * 检查通知权限是否开启
     *
     * @param context context
     * @return true 开启，false 未开启
     */
    private fun checkNotifySetting(context: Context): Boolean {
        val notification = NotificationManagerCompat.from(context)
        return notification.areNotificationsEnabled()
    }

    /**
     * 跳转至应用通知界面
     *
     * @param context context
     */
    fun goToSet(context: Context) {
        // First tries the app's notification settings page, passing the package name and uid under
        // two sets of extra keys. If startActivity throws, it falls back to the app details page
        // addressed by a package URI, and if that also throws, only the stack trace is printed and
        // nothing opens.
        try {
            val intent = Intent()

            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"

            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)

            intent.putExtra("android.intent.extra.CHANNEL_ID", context.applicationInfo.uid)

            intent.putExtra("app_package", context.packageName)

            intent.putExtra("app_uid", context.applicationInfo.uid)

            context.startActivity(intent)
        } catch (e: java.lang.Exception) {

            e.printStackTrace()

            //出现异常则跳转到应用设置界面

            try {

                val intent = Intent()

                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"

                val uri = Uri.fromParts("package", context.packageName, null)

                intent.data = uri

                context.startActivity(intent)
            } catch (e1: java.lang.Exception) {

                e1.printStackTrace()
            }
        }
    }
}
