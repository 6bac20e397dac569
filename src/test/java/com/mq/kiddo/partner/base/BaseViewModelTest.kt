/*
 * Tests BaseViewModel's error handling through a subclass that makes its launch, apiData and
 * apiCall callable. Exceptions thrown inside launch become toasts and set showError: an
 * ApiException shows the server's message, connection and JSON errors show fixed texts, and code
 * -1001 shows nothing. apiCall turns an expired session and an unreachable server into result
 * codes instead of throwing. Two further tests check that Setting and MMKVUtil keep what they are
 * given.
 */
package com.mq.kiddo.partner.base

import android.app.Activity
import android.os.Looper
import com.google.gson.JsonParseException
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.partner.AppTest
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.MMKVUtil
import com.mq.kiddo.partner.util.Setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ConnectException

@RunWith(RobolectricTestRunner::class)
class BaseViewModelTest : AppTest() {

    class TestViewModel : BaseViewModel() {
        /**
         * run launches any block. data calls apiData inside a launch, so its exception goes
         * through the same handler. call hands a request to apiCall.
         */
        fun run(block: suspend () -> Unit) = launch { block() }
        fun <T> data(result: ApiResult<T>) = launch { result.apiData() }
        suspend fun <T> call(block: suspend () -> ApiResult<T>) = apiCall(block)
    }

    /**
     * Built directly rather than through a ViewModelProvider. JUnit makes a new test instance, and
     * so a new view model, for every test.
     */
    private val vm = TestViewModel()

    /**
     * Runs what the launch posted to the main looper, including the toast, before the assertions
     * read it.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun launchToastsTheBackendMessageAndFlagsTheError() {
        vm.run { throw ApiException(400, "验证码错误") }
        idle()
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // showError is set alongside the toast, so a screen can show its error state.
        assertTrue(vm.showError.value!!)
    }

    @Test
    fun launchStaysSilentOnMinus1001() {
        vm.run { throw ApiException(-1001, "silent") }
        idle()
        // An ApiException with code -1001 is handled without any toast.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun launchMapsNetworkAndParseErrorsToTheirMessages() {
        vm.run { throw ConnectException() }
        idle()
        assertEquals("网络请求失败，请检查网络", ShadowToast.getTextOfLatestToast())
        // Both errors run in one test; the second toast replaces the first as the latest.
        vm.run { throw JsonParseException("bad") }
        idle()
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun apiDataThrowsOnNon200() {
        // Any code other than 200 makes apiData throw with the result's message, which the launch
        // handler then shows as a toast.
        vm.data(ApiResult(code = 7005, message = "版本过低", data = "x"))
        idle()
        assertEquals("版本过低", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun expiredSessionClearsSettingAndOpensLogin() {
        Setting.token = "old"
        Setting.hasBind = true
        Setting.userInfo = UserEntity().apply { userId = "10001" }
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A real call without a session: the backend answers 987654322.
        RetrofitHelper.init()
        // Cleared after init, so the request carries no session. The bind flag and profile set
        // above are still there for the handler to clear.
        Setting.token = ""
        var result: ApiResult<Any>? = null
        vm.run { result = vm.call { RetrofitHelper.loginApi.bindInviteCode(mapOf("invitationCode" to "KD10001")) } }
        waitFor { result != null }
        // apiCall hands back the server's code as the result rather than throwing. By then the
        // session fields are reset, login has been started from the screen built above with
        // hideBack set, and that screen is finishing.
        assertEquals(987654322, result!!.code)
        assertEquals("", Setting.token)
        assertFalse(Setting.hasBind)
        assertEquals("", Setting.userInfo.userId)
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(PhoneLoginActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("hideBack", false))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun apiCallTurnsAnUnreachableServerIntoANetworkError() {
        // Port 1 on the loopback address, where the connection is refused; init rebuilds the
        // clients for it.
        System.setProperty("kiddo.api.url", "http://127.0.0.1:1/")
        RetrofitHelper.init()
        var result: ApiResult<String>? = null
        vm.run { result = vm.call { RetrofitHelper.loginApi.getLoginVerifyCode(mapOf("mobile" to "13800000001")) } }
        waitFor { result != null }
        // The refused connection comes back as a failed result carrying NETWORK_ERROR, not as an
        // exception.
        assertEquals(ApiException.NETWORK_ERROR, result!!.code)
        assertFalse(result!!.success)
    }

    @Test
    fun userInfoIsKeptInStorage() {
        Setting.userInfo = UserEntity().apply { userId = "10001"; invitationCode = "KD10001" }
        // Read back through storage, as after a restart: a fresh object with the stored fields.
        val again = Setting.userInfo
        assertEquals("10001", again.userId)
        assertEquals("KD10001", again.invitationCode)
        // Each read builds a new object from storage, so the test compares fields rather than
        // instances.
        assertTrue(Setting.userInfo !== Setting.userInfo)
    }

    @Test
    fun mmkvKeepsStringsAndLists() {
        // An unset key gives back the default passed in.
        assertEquals("-1", MMKVUtil.decodeString("IS_FIRST", "-1"))
        MMKVUtil.encodeString("IS_FIRST", "1")
        assertEquals("1", MMKVUtil.decodeString("IS_FIRST", "-1"))
        // An unset list reads as empty, not null, and a stored list comes back in the order it was
        // stored.
        assertTrue(MMKVUtil.decodeStringList("SEARCH").isEmpty())
        MMKVUtil.encodeStringList("SEARCH", listOf("奶粉", "玩具"))
        assertEquals(listOf("奶粉", "玩具"), MMKVUtil.decodeStringList("SEARCH"))
    }
}
