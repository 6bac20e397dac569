/*
 * Exposes member-center server calls to the UI as LiveData. Each public method starts a coroutine,
 * calls MemberCenterRepo or UpdateGradeOrderRepo, and writes the returned data into one matching
 * LiveData field that screens observe. Most methods go through the base class's launch helper.
 * queryOfflineRemit instead runs its own IO-dispatched block with its own error and session
 * handling. The two pay-sign methods share one repository call and differ only in which LiveData
 * receives the result.
 */
package com.mq.kiddo.partner.ui.member.viewmodel

import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.member.bean.CommitSeniorGradeOrderBean
import com.mq.kiddo.partner.ui.member.bean.DistUserInfoBean
import com.mq.kiddo.partner.ui.member.bean.QueryOfflineRemitBean
import com.mq.kiddo.partner.ui.member.bean.UpdateNeedBean
import com.mq.kiddo.partner.ui.member.bean.WxPaySignBean
import com.mq.kiddo.partner.ui.member.repo.MemberCenterRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.wxapi.PaySignData
import com.mq.kiddo.partner.wxapi.UpdateGradeOrderRepo

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemberCenterViewModel : BaseViewModel() {
    /**
     * Created on first use and shared by the first four request methods.
     */
    private val repo by lazy { MemberCenterRepo() }
    /**
     * Public and lazy; both pay-sign methods call its getPaySign.
     */
    val updateRepo by lazy { UpdateGradeOrderRepo() }

    /**
     * Set only when code is 200 and success is true; a failure shows a toast and leaves the
     * previous value in place.
     */
    val aliData = MutableLiveData<PaySignData>()//支付宝
    val wechatData = MutableLiveData<PaySignData>()//微信

    // 升级所需购买信息的LiveData
    val updateNeedResult = MutableLiveData<UpdateNeedBean>()

    // 获取分销用户信息的LiveData
    val distUserInfoResult = MutableLiveData<DistUserInfoBean>()

    // 提交高级会员订单的LiveData
    val commitGradeOrder = MutableLiveData<CommitSeniorGradeOrderBean>()

    // 微信支付信息LiveData
    val wxPaySign = MutableLiveData<WxPaySignBean>()

    // 查询线下汇款数据的LiveData
    val queryOfflineRemitBean = MutableLiveData<QueryOfflineRemitBean>()

    // 查询升级所需购买信息
    fun upGradeNeedBuy(params: HashMap<String, Any>) {
        launch {
            val result = repo.upGradeNeedBuy(params)
            updateNeedResult.value = result.apiData()
        }
    }

    // 获取分销用户信息
    fun getDistUserInfo() {
        launch {
            val result = repo.getDistUserInfo()
            distUserInfoResult.value = result.apiData()
        }
    }

    // 提交高级会员订单
    fun commitSeniorGradeOrder(params: HashMap<String, Any>) {
        launch {
            val result = repo.commitSeniorGradeOrder(params)
            commitGradeOrder.value = result.apiData()
        }
    }

    // 查询线下汇款数据
    fun queryOfflineRemit(payType: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                // Any thrown error becomes a response object, so the checks below always get a
                // response rather than an exception.
                val response = try {
                    repo.queryOfflineRemit(payType)
                } catch (e: Throwable) {
                    ApiException.build(e).toResponse()
                }
                // 登录失效：清除本地用户信息并跳转登录页
                if (response.code == 987654322) {
                    // Every stored credential and profile field is reset before navigation, so the
                    // login screen starts without the old session.
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    val activity = ActivityManager.getInstance().currentActivity()
                    if (activity != null) {
                        activity.startActivity(
                            Intent(activity, PhoneLoginActivity::class.java)
                        )
                        // Closes the current activity and those beneath it in the task, so back
                        // navigation cannot return to the member pages.
                        activity.finishAffinity()
                    }
                    // Cancelling here makes withContext end with a cancellation instead of
                    // returning, so neither the success branch nor the error toast below runs.
                    cancel()
                }
                response
            }
            // This runs back on viewModelScope's main dispatcher, so value can be set directly.
            if (result.code == 200) {  // 如果请求成功
                queryOfflineRemitBean.value = result.data  // 将结果存入 queryOfflineRemitBean
            } else {
                ToastUtil.showShortToast(result.message)  // 否则显示错误信息
            }
        }
    }

    /**
     * 获取支付宝sign
     */
    fun getPaySign(orderId: String, payChannelType: Int, appIdType: Int) {
        launch {
            val result = updateRepo.getPaySign(orderId, payChannelType, appIdType)
            // Both code and success must hold; a 200 with success false still goes to the toast.
            if (result.code == 200 && result.success) {
                aliData.value = result.data
            } else {
                showToast(KiddolApp.application, result.message)
            }
        }
    }

    /**
     * 获取微信sign
     */
    fun getWxPaySign(orderId: String, payChannelType: Int, appIdType: Int) {
        launch {
            // Same request as getPaySign; only the target LiveData differs, so callers choose the
            // channel by method as well as by payChannelType.
            val result = updateRepo.getPaySign(orderId, payChannelType, appIdType)
            if (result.code == 200 && result.success) {
                wechatData.value = result.data
            } else {
                showToast(KiddolApp.application, result.message)
            }
        }
    }

    fun getWxPaySign(params: HashMap<String, Any>) {
    }
}
