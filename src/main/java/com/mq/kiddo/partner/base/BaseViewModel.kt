/*
 * Routes coroutine work started by view models through one shared error path. launch runs a block
 * in viewModelScope, passes cancellation to an optional callback, and sends every other failure to
 * onError, then to the optional error callback, then to showError. apiCall and apiPageCall do not
 * throw on failure: they turn it into an error result, yet still call onError without a toast when
 * the result code is 987654322. onError picks a toast by exception type or ApiException code, and
 * for code 987654322 clears the stored user fields and opens PhoneLoginActivity.
 */
package com.mq.kiddo.partner.base

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.api.ApiResultWithPage
import com.mq.kiddo.common.ext.showToast
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLHandshakeException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import retrofit2.HttpException

open class BaseViewModel : ViewModel() {
    /**
     * Starts false and nothing in this class writes it, so subclasses must set and reset it
     * themselves.
     */
    var showLoading = MutableLiveData<Boolean>(false)
    /**
     * Set true after each non-cancellation failure caught by launch and never reset here.
     */
    var showError = MutableLiveData<Boolean>(false)

    /**
     * 协程异常的捕获及处理
     *
     * 手动抛出异常时，判断异常类型->取出其中的错误码与错误消息->根据错误码进行相应的操作
     * @param block 执行的任务
     * @param error 执行任务发生的错误
     * @param cancel 协程取消后的操作
     * @param showErrorToast 是否显示异常对应的Toast
     */
    protected fun launch(
        block: suspend CoroutineScope.() -> Unit,
        error: (suspend (e: Exception) -> Unit)? = null,
        cancel: (suspend (e: Exception) -> Unit)? = null,
        showErrorToast: Boolean = true
    ): Job {
        return viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Cancelling viewModelScope arrives as CancellationException and reaches only
                // cancel, so leaving a screen shows no toast and leaves showError unchanged.
                if (e is CancellationException) {
                    cancel?.invoke(e)
                } else {
                    //处理ApiException
                    onError(e, showErrorToast)
                    // onError has already run, so a toast or logout happens even if this callback
                    // throws; showError is set only if it returns normally.
                    error?.invoke(e)
                    showError.value = true
                }
            }
        }
    }

    /**
     * Shorthand with no callbacks, so failures are toasted and flagged but nothing else reacts.
     */
    protected fun launch(block: suspend CoroutineScope.() -> Unit): Job = launch(block, null)

    /**
     * The data of a successful answer; any other code is thrown as an ApiException, which launch
     * turns into a toast or, for an expired session, into the login screen.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> ApiResult<T>.apiData(): T {
        // Only code 200 passes; for example, code 1009 throws ApiException(1009, message), which
        // launch hands to onError as a toast.
        if (code != 200) throw ApiException(code, message)
        return data as T
    }

    /**
     * Runs one request: a thrown failure (other than the cancellation of its screen's scope) becomes
     * an error ApiResult, and an expired session logs the user out as launch does.
     */
    protected suspend fun <T> apiCall(block: suspend () -> ApiResult<T>): ApiResult<T> {
        val result = try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e // the screen is gone: its caller must not go on
            // A failure is not rethrown: ApiException.build turns it into an error result, so
            // callers check the code instead of catching.
            return ApiException.build(e).toResponse()
        }
        // The toast is suppressed because the caller decides what to show; the logout branch in
        // onError runs regardless.
        if (result.code == 987654322) onError(ApiException(result.code, result.message), false)
        return result
    }

    /**
     * Same flow as apiCall, but for paged results.
     */
    protected suspend fun <T> apiPageCall(block: suspend () -> ApiResultWithPage<T>): ApiResultWithPage<T> {
        val result = try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            return ApiException.build(e).toPageResponse()
        }
        if (result.code == 987654322) onError(ApiException(result.code, result.message), false)
        return result
    }

    protected fun <T> async(block: suspend CoroutineScope.() -> T): Deferred<T> {
        // Runs without launch's catch, so a failure surfaces when the caller awaits the Deferred.
        return viewModelScope.async { block() }
    }

    /**
     * 协程取消
     * @param job
     */
    protected fun cancelJob(job: Job?) {
        // A null or already finished job is left alone; only a running job is cancelled.
        if (job != null && job.isActive && !job.isCompleted && !job.isCancelled) {
            job.cancel()
        }
    }

    /**
     * showErrorToast gates only the toasts; the 987654322 branch clears the session whatever its
     * value.
     */
    private fun onError(e: Exception, showErrorToast: Boolean) {
        if (e is ApiException) {
            when (e.code) {
                -1001 -> {

                }

                -1 -> {//请求返回错误
                    if (showErrorToast) {
                        BaseApplication.application.showToast(e.message)
                    }
                }

                1009 -> {
                    if (showErrorToast) {
                        BaseApplication.application.showToast(e.message)
                    }
                }

                987654322 -> {//退出登录

                    Setting.headUrl = ""
                    Setting.token = ""
                    Setting.userId = ""
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    // With no activity on top, the fields are still cleared but no screen is
                    // started, because both calls below are null-safe on topActivity.
                    val topActivity = ActivityManager.getInstance().getTopActivity()
                    val intent = Intent(topActivity ?: BaseApplication.application, PhoneLoginActivity::class.java)
                    intent.putExtra("hideBack", true)
                    topActivity?.startActivity(intent)
                    // finishAffinity closes the rest of the task, so Back cannot return to a
                    // screen that needed the cleared session.
                    topActivity?.finishAffinity()

                }

                else -> {
                    //其它异常情况提示服务器返回的message
                    if (showErrorToast) {
                        BaseApplication.application.showToast(e.message)
                    }
                }
            }
        } else if (e is ConnectException
            || e is SocketTimeoutException
            || e is UnknownHostException
            || e is HttpException
            || e is SSLHandshakeException
        ) {
            // All listed transport and HTTP failures share one string-resource toast rather than
            // their own messages.
            if (showErrorToast) {
                BaseApplication.application.showToast(R.string.network_request_failed)
            }
        } else if (e is JsonParseException) {
            if (showErrorToast) {
                BaseApplication.application.showToast(R.string.api_data_parse_error)
            }
        } else {
            if (showErrorToast) {
                // An exception with a null message returns from onError without any toast.
                BaseApplication.application.showToast(e.message ?: return)
            }
        }
    }
}
