/*
 * Loads a partner's client list and their own and team sales figures, publishing each successful
 * result to its own LiveData for a screen to observe. Every request runs the same way: it launches
 * on viewModelScope, calls a repository on Dispatchers.IO, and turns any thrown error into a
 * response object. On code 987654322 it wipes the stored Setting values and opens
 * PhoneLoginActivity. Back on the main thread, code 200 updates the LiveData and any other code
 * shows a toast. The repositories are created lazily on first use and shared by all calls.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.ClientEntity
import com.mq.kiddo.partner.entity.MyClientRequestBody
import com.mq.kiddo.partner.entity.SalesPerformanceEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.manage.ManageRepo
import com.mq.kiddo.partner.ui.main.manage.repo.MyClientRepo
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyClientViewModel : BaseViewModel() {

    private val myClientRepo by lazy { MyClientRepo() }

    private val manageRepo by lazy { ManageRepo() }

    /**
     * Holds the whole paged response, not just its data, so observers also get the paging
     * information.
     */
    val myClients = MutableLiveData<ApiResultWithPage<List<ClientEntity>>>()

    val salesOwnResult = MutableLiveData<SalesPerformanceEntity>()

    val salesTeamResult = MutableLiveData<SalesPerformanceEntity>()

    /**
     * onFailed runs on the main thread only when a response arrives with a code other than 200. It
     * does not run when the session branch cancels the request.
     */
    fun requestMyClients(requestBody: MyClientRequestBody, onFailed: () -> Unit) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val realResult = try {
                    myClientRepo.myClient(requestBody)
                } catch (t: Throwable) {
                    // The thrown error becomes a paged response, so failures reach the same code
                    // check as server answers instead of escaping the coroutine.
                    return@withContext ApiException.build(t).toPageResponse()
                }
                // Session no longer valid: clear the stored login and go back to the login screen
                if (realResult.code == 987654322) {
                    // The credentials are cleared before the screen changes, so the login screen
                    // does not start with the old token still stored.
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    // If no activity is current, nothing is opened, but the settings stay cleared.
                    ActivityManager.getInstance().currentActivity()?.let {
                        it.startActivity(Intent(it, PhoneLoginActivity::class.java))
                        it.finishAffinity()
                    }
                    // This cancels the withContext scope, so withContext ends with a
                    // CancellationException rather than handing back realResult. The code check
                    // below is then skipped, with no toast and no LiveData update.
                    this.cancel()
                }
                return@withContext realResult
            }
            // realResult is returned when its code is not 987654322. A converted exception
            // response is also checked here.
            if (result.code == 200) {
                myClients.value = result
            } else {
                ToastUtil.showShortToast(result.message)
                onFailed()
            }
        }
    }

    /**
     * This mirrors requestMyClients but has no failure callback and publishes only result.data.
     */
    fun queryOwnSalesPerformance(distUserId: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val realResult = try {
                    // Differs from the team query only in the second argument, "0" here and "1"
                    // there.
                    manageRepo.querySalesPerformance("0", "0", distUserId)
                } catch (t: Throwable) {
                    return@withContext ApiException.build(t).toResponse()
                }
                // Session no longer valid: clear the stored login and go back to the login screen
                if (realResult.code == 987654322) {
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    ActivityManager.getInstance().currentActivity()?.let {
                        it.startActivity(Intent(it, PhoneLoginActivity::class.java))
                        it.finishAffinity()
                    }
                    this.cancel()
                }
                return@withContext realResult
            }
            if (result.code == 200) {
                // result.data is posted as it stands, even if it is null.
                salesOwnResult.value = result.data
            } else {
                ToastUtil.showShortToast(result.message)
            }
        }
    }

    /**
     * This is the same flow as queryOwnSalesPerformance, but its result goes to salesTeamResult.
     */
    fun queryTeamSalesPerformance(distUserId: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                val realResult = try {
                    manageRepo.querySalesPerformance("0", "1", distUserId)
                } catch (t: Throwable) {
                    return@withContext ApiException.build(t).toResponse()
                }
                // Session no longer valid: clear the stored login and go back to the login screen
                if (realResult.code == 987654322) {
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    ActivityManager.getInstance().currentActivity()?.let {
                        it.startActivity(Intent(it, PhoneLoginActivity::class.java))
                        it.finishAffinity()
                    }
                    this.cancel()
                }
                return@withContext realResult
            }
            if (result.code == 200) {
                salesTeamResult.value = result.data
            } else {
                // A failure only shows its message here, and observers of salesTeamResult keep
                // their last value.
                ToastUtil.showShortToast(result.message)
            }
        }
    }

}
