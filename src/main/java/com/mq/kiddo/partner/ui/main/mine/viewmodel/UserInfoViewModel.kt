/*
 * Loads and edits the signed-in user's profile, fetches a token and an account display flag, and
 * pushes each result into its own LiveData for the screen to observe. Every profile and token call
 * takes the same path. The repository call runs on the IO dispatcher, and a thrown error is turned
 * into a response object. One special result code wipes the stored login in Setting and opens
 * PhoneLoginActivity. Only a 200 code reaches the LiveData, back on the main thread.
 * getAccountShow differs and sets its value with no code check.
 */
package com.mq.kiddo.partner.ui.main.mine.viewmodel

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.AccountShowBean
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.mine.repo.UserRepo
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.ui.member.repo.TransferRepo
import com.mq.kiddo.partner.util.Setting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UserInfoViewModel: BaseViewModel() {

    /**
     * Both repositories are built on first use, so a screen that only calls queryStsToken never
     * creates UserRepo.
     */
    private val userRepo: UserRepo by lazy { UserRepo() }
    private val transferRepo: TransferRepo by lazy { TransferRepo() }
    val sksToken = MutableLiveData<QuerySksTokenBean>()
    val genderResult = MutableLiveData<String>()
    val birthResult = MutableLiveData<String>()
    val avatarResult = MutableLiveData<String>()

    val userInfoResult = MutableLiveData<UserEntity>()

    /**
     * Nullable because getAccountShow stores the response data exactly as it arrives.
     */
    val accountShow = MutableLiveData<AccountShowBean?>()

    fun queryUserInfo() {
        viewModelScope.launch {
            // withContext runs the call off the main thread and hands its value back. The
            // coroutine then resumes on viewModelScope's main dispatcher, which is why the
            // LiveData below can be set through value rather than postValue.
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    userRepo.queryInfo()
                } catch (e: Throwable) {
                    // A thrown error becomes the block's result through ApiException instead of
                    // ending the coroutine. Whatever code that built response carries then decides
                    // whether anything is published below.
                    return@withContext ApiException.build(e).toResponse()
                }

                // Clear the saved login and return to the login screen
                if (result.code == 987654322) {
                    // Every stored login field is reset to an empty string, false or a fresh
                    // UserEntity before any navigation happens.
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
                        // The login screen is started before finishAffinity closes the current
                        // activity and those below it in its task, so login is left as the visible
                        // screen. If no activity is current, only the stored data is cleared.
                        it.startActivity(Intent(it, PhoneLoginActivity::class.java))
                        it.finishAffinity()
                    }
                    // cancel() cancels this withContext scope, so the block ends with a
                    // CancellationException instead of returning result. The 200 check below never
                    // runs for this response.
                    cancel()
                }
                result
            }

            if (response.code == 200) {
                // Only a 200 code publishes; any other code leaves userInfoResult unchanged and is
                // otherwise ignored.
                userInfoResult.value = response.data!!
            }
        }
    }

    fun queryStsToken() {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    // Same flow as queryUserInfo, here against TransferRepo.
                    transferRepo.querySksToken()
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toResponse()
                }

                // Clear the saved login and return to the login screen
                if (result.code == 987654322) {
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
                    cancel()
                }
                result
            }

            if (response.code == 200) {
                // Here the data is stored as is, without the non-null assertion used in
                // queryUserInfo.
                sksToken.value = response.data
            }
        }
    }


    /**
     * Sends the whole entity to modifyInfo. On a 200 code, genderResult receives the gender from
     * the entity that was sent, not anything read from the server response.
     */
    fun modifyUserGender(userEntity: UserEntity) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    userRepo.modifyInfo(userEntity = userEntity)
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toResponse()
                }

                // Clear the saved login and return to the login screen
                if (result.code == 987654322) {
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
                    cancel()
                }
                result
            }

            if (response.code == 200) {
                genderResult.value = userEntity.gender
            }
        }
    }

    /**
     * Same request as modifyUserGender; only the echoed field differs, here birthday into
     * birthResult.
     */
    fun modifyUserBirth(userEntity: UserEntity) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    userRepo.modifyInfo(userEntity = userEntity)
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toResponse()
                }

                // Clear the saved login and return to the login screen
                if (result.code == 987654322) {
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
                    cancel()
                }
                result
            }

            if (response.code == 200) {
                birthResult.value = userEntity.birthday
            }
        }
    }

    /**
     * Same request again, echoing the sent headPicUrl into avatarResult on a 200 code.
     */
    fun modifyAvatarPic(userEntity: UserEntity){
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val result = try {
                    userRepo.modifyInfo(userEntity = userEntity)
                } catch (e: Throwable) {
                    return@withContext ApiException.build(e).toResponse()
                }

                // Clear the saved login and return to the login screen
                if (result.code == 987654322) {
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
                    cancel()
                }
                result
            }

            if (response.code == 200) {
                avatarResult.value = userEntity.headPicUrl
            }
        }
    }

    fun getAccountShow() {

        // Unlike the methods above, this body has no IO dispatcher switch, no try/catch and no
        // result-code check. The response data goes straight into accountShow.
        launch {
            val hashMap = HashMap<String, String>()
            // The only request parameter is this fixed key, so every call asks for the same entry.
            hashMap["key"] = "DEL_ACCOUNT_B"
            accountShow.value = userRepo.getAccountShow(hashMap).data
        }
    }

}
