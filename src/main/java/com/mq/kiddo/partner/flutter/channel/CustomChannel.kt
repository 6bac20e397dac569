/*
 * Handles method calls from Dart on the "kiddol/native" channel. Only a "show" call whose content
 * argument is "cancellation_success" triggers logout. That clears stored credentials, ends the
 * customer-service SDK session, finishes every activity in the task affinity and opens the phone
 * login screen. Any "show" call is then answered with a null success.
 */
package com.mq.kiddo.partner.flutter.channel

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import com.qiyukf.unicorn.api.Unicorn

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CustomChannel(private val mContext: Context, dartExecutor: DartExecutor) :
    MethodChannel.MethodCallHandler {

    private val methodChannel: MethodChannel

    init {
        //MethodChannel 创建，名称与flutter端保持一致
        methodChannel = MethodChannel(dartExecutor, "kiddol/native")
        //设置Handler
        methodChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "show") {
            val content = call.argument<String>("content")
           // A missing argument becomes the string "null" here, so it takes the no-logout path.
           if (content.toString() == "cancellation_success") {
               clearUserInfo()
                //客服SDK退出登录
                Unicorn.logout()
                (mContext as Activity).finishAffinity()
                val intent = Intent(mContext, PhoneLoginActivity::class.java)
                mContext.startActivity(intent)
                //注销成功
            }
            result.success(null)
        }
    }


    /**
     * 移除Channel
     */
    fun removeMethodCallHandler() {
        methodChannel.setMethodCallHandler(null)
    }

    /**
     * 清除用户登录信息
     */
    private fun clearUserInfo() {
        Setting.headUrl = ""
        Setting.token = ""
        Setting.name = ""
        Setting.nickName = ""
        Setting.pwd = ""
        Setting.hasBind = false
        Setting.userInfo = UserEntity()
    }
}
