/*
 * Member center view model that asks the repository for upgrade requirements, distribution account
 * info, upgrade order submission and offline remittance account details, and publishes each result
 * to its own LiveData for the UI to observe. Three requests go through the BaseViewModel launch
 * helper and store the unwrapped apiData(). queryOfflineRemit runs its own coroutine: it turns
 * thrown errors into a response, signs the user out on the session code, and publishes data only
 * when the code is 200.
 */
package com.mq.kiddo.partner.ui.member.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MemberCenterForNormalViewModel : BaseViewModel() {
    /**
     * Created on first use and then shared by every request in this view model.
     */
    private val repo: MemberCenterRepo by lazy {
        MemberCenterRepo()
    }

    val updateNeedResult = MutableLiveData<UpdateNeedBean>() //升级所需信息

    val distUserInfoResult = MutableLiveData<DistUserInfoBean>() //分销账号信息

    val commitGradeOrder = MutableLiveData<CommitSeniorGradeOrderBean>() //提交升级订单

    val wxPaySign = MutableLiveData<WxPaySignBean>() //签名参数表

    val queryOfflineRemitBean = MutableLiveData<QueryOfflineRemitBean>() //汇款充值账号信息查询


    fun upGradeNeedBuy(params: HashMap<String, Any>) {
        launch {
            updateNeedResult.value = repo.upGradeNeedBuy(params).apiData()
        }
    }

    fun getDistUserInfo() {
        launch({
            distUserInfoResult.value = repo.getDistUserInfo().apiData()
        }, null, null, false)
    }

    fun commitSeniorGradeOrder(params: HashMap<String, Any>) {
        launch {
            commitGradeOrder.value = repo.commitSeniorGradeOrder(params).apiData()
        }
    }

    fun getWxPaySign(params: HashMap<String, Any>) {

    }
    fun queryOfflineRemit(payType: String)  {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                // Any Throwable, such as a network failure, becomes an ApiResult through
                // ApiException.build, so the code checks below handle failures and normal replies
                // the same way.
                val apiResponse: ApiResult<QueryOfflineRemitBean> = try {
                    repo.queryOfflineRemit(payType)
                } catch (e: Throwable) {
                    ApiException.build(e).toResponse()
                }
                // session expired: clear stored login and return to the login screen
                if (apiResponse.code == 987654322) {
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    // If there is no current activity, the stored login is still cleared but no
                    // screen change happens.
                    ActivityManager.getInstance().currentActivity()?.let{
                        it.startActivity(Intent(it,PhoneLoginActivity::class.java))
                        it.finishAffinity()
                    }
                    // This cancels the withContext scope, so its result is dropped with a
                    // CancellationException and the 200 and toast branches below never run.
                    this.cancel()
                }
                return@withContext apiResponse
            }
            // Any other code, including responses built from caught exceptions, only shows the
            // response message as a toast.
            if (response.code == 200) {
                queryOfflineRemitBean.value = response.data
            } else {
                ToastUtil.showShortToast(response.message)
            }
        }
    }
}
