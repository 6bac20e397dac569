/*
 * Startup helpers, one for each third-party SDK: cloud push plus phone-maker push channels, an
 * Android notification channel, the customer-service chat SDK with its look and input panel, the
 * X5 web core, and crash reporting. Each method stands alone and shares no state with the others.
 * The only outside state read is Setting.userInfo, inside options(), so the chat avatar reflects
 * whatever user info is loaded at the moment initUnicorn runs.
 */
package com.mq.kiddo.partner.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.MiPushRegister
import com.alibaba.sdk.android.push.register.OppoRegister
import com.alibaba.sdk.android.push.register.VivoRegister
import com.mq.kiddo.partner.BuildConfig
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.R
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig
import com.qiyukf.unicorn.api.UICustomization
import com.qiyukf.unicorn.api.Unicorn
import com.qiyukf.unicorn.api.YSFOptions
import com.qiyukf.unicorn.api.customization.action.AlbumAction
import com.qiyukf.unicorn.api.customization.action.BaseAction
import com.qiyukf.unicorn.api.customization.action.CameraAction
import com.qiyukf.unicorn.api.customization.input.ActionPanelOptions
import com.qiyukf.unicorn.api.customization.input.InputPanelOptions
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.smtt.sdk.QbSdk

object LauncherUtils {

    /**
     * PushServiceFactory.init must run before getCloudPushService(). The register callbacks are
     * empty, so success or failure is not reported anywhere.
     */
    fun initCloudChannel(applicationContext: Context) {
        PushServiceFactory.init(applicationContext)
        PushServiceFactory.getCloudPushService().register(applicationContext, object : CommonCallback {
            override fun onSuccess(response: String?) {
            }

            override fun onFailed(errorCode: String?, errorMessage: String?) {
            }
        })
        // Vendor channels are registered after the cloud push service so they attach to the
        // already initialised push SDK.
        MiPushRegister.register(applicationContext, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //初始化HuaWeiPush
        HuaWeiRegister.register(KiddolApp.getApplication());
        VivoRegister.register(applicationContext);
        OppoRegister.register(
            applicationContext, "YOUR_OPPO_APP_KEY",
            "YOUR_OPPO_APP_SECRET"
        );
    }

    /**
     * 创建通知渠道（Android 8.0及以上）
     */
    fun initNotifyChannel(context: Context) {
        // Notification channels exist only from API 26; on older devices this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Notifications meant for this channel must use the id "1". IMPORTANCE_HIGH lets them
            // show as heads-up. Once a channel with this id exists, calling again only updates its
            // name and description; importance, lights and vibration keep their first values.
            val channel =
                NotificationChannel("1", "消息推送", NotificationManager.IMPORTANCE_HIGH)
            channel.enableLights(true)
            channel.lightColor = 0xFFFF0000.toInt()
            channel.enableVibration(true)
            // Android reads this as alternating durations in milliseconds, starting with a wait
            // before the first vibration.
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Options are built at this call, so the user avatar is read once here and not refreshed
     * later.
     */
    fun initUnicorn(context: Context) {
        Unicorn.init(
            context, Constant.UNICORN_APP_KEY,
            options(), KiddolApp.GlideImageLoader(context)
        )
    }

    /**
     * Builds a fresh options object on every call: the default status-bar notification config, the
     * chat-screen colours, bubbles and text sizes, hidden voice input, and an input panel with a
     * more-actions panel.
     */
    fun options(): YSFOptions {
        val options = YSFOptions()
        options.statusBarNotificationConfig = StatusBarNotificationConfig()

        val uiCustomization = UICustomization()
        uiCustomization.msgBackgroundColor = Color.parseColor("#ffffff") //聊天界面背景色
        uiCustomization.tipsTextColor = Color.parseColor("#B2B2B2") //提示语文字颜色
        uiCustomization.tipsTextSize = 11f //提示语文字大小

        uiCustomization.textMsgColorLeft = Color.parseColor("#404040") //对方发送消息文字颜色
        uiCustomization.textMsgColorRight = Color.parseColor("#ffffff") //用户发送消息文字颜色

        uiCustomization.msgItemBackgroundLeft = R.drawable.shape_custom_left //对方发送消息气泡背景
        uiCustomization.msgRobotItemBackgroundLeft = R.drawable.shape_custom_left //机器人发送消息气泡背景
        uiCustomization.msgItemBackgroundRight = R.drawable.shape_custom_right //用户发送消息气泡背景
        uiCustomization.msgRobotItemBackgroundRight = R.drawable.shape_custom_right //机器人答案序号背景

        uiCustomization.textMsgSize = 15f //消息文字大小

        uiCustomization.inputTextColor = Color.parseColor("#141414") //文字输入框文字颜色
        uiCustomization.inputTextSize = 12f //文字输入框文字大小

        uiCustomization.titleCenter = true //Toolbar标题居中
        uiCustomization.topTipBarTextColor = Color.parseColor("#000000") //顶部文本提示栏文字颜色
        uiCustomization.topTipBarTextSize = 17f //顶部文本提示栏文字大小
        uiCustomization.topTipBarBackgroundColor = Color.parseColor("#ffffff") //顶部文本提示栏背景

        uiCustomization.hideAudio = true
        uiCustomization.hideAudioWithRobot = true
        uiCustomization.editTextHint = "请输入您要咨询的问题"
        uiCustomization.titleBackBtnIconResId = R.drawable.ic_back

        // Read from the current user info at build time; if no user is loaded yet, the chat keeps
        // whatever value that field holds.
        uiCustomization.rightAvatar = Setting.userInfo.headPicUrl


        options.uiCustomization = uiCustomization

        var inputPanelOptions = InputPanelOptions()
        inputPanelOptions.showActionPanel = true
        inputPanelOptions.moreIconResId = R.drawable.ic_more_custom
        inputPanelOptions.emojiIconResId = R.drawable.ic_emoji_custom

        val actionPanelOptions = ActionPanelOptions()

        // Called by the SDK to fill the more-actions panel; it returns a new list each time, with
        // camera first and album second.
        actionPanelOptions.actionListProvider = {
            val actions = ArrayList<BaseAction>()
            actions.add(CameraAction(R.drawable.ic_camera_custom, "拍照"))
            actions.add(AlbumAction(R.drawable.ic_album_custom, "上传图片"))
            actions
        }
        actionPanelOptions.backgroundColor = Color.parseColor("#f5f5f5")

        options.inputPanelOptions = inputPanelOptions
        // Relies on the assignment above: options.inputPanelOptions is now the same object as
        // inputPanelOptions, so the action panel is attached to it.
        options.inputPanelOptions.actionPanelOptions = actionPanelOptions

        return options
    }

    fun initX5(context: Context) {
        // Both callbacks are empty, so whether the X5 core loaded is never checked and web views
        // fall back to whatever the SDK decides.
        val cb: QbSdk.PreInitCallback = object : QbSdk.PreInitCallback {
            override fun onViewInitFinished(arg0: Boolean) {}
            override fun onCoreInitFinished() {}
        }
        QbSdk.initX5Environment(context, cb) //x5内核初始化接口

    }

    fun initBugly(context: Context) {
        // The third argument turns on the SDK's debug mode only when the build type is exactly
        // "debug".
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", BuildConfig.BUILD_TYPE == "debug")
    }
}
