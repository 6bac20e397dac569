/*
 * Holds two LiveData fields for observers: the file list fetched through FileRepo, and the token
 * fetched through TransferRepo. Each query runs in a coroutine and assigns its LiveData when it
 * finishes. The token query also handles one result code by wiping stored credentials and opening
 * phone login.
 */
package com.mq.kiddo.partner.ui.document.viewmodel

import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.api.ApiResult
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.document.bean.FileListBean
import com.mq.kiddo.partner.ui.document.repo.FileRepo
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.ui.member.repo.TransferRepo
import com.mq.kiddo.partner.util.Setting

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DocumentListViewModel : BaseViewModel() {
    private val fileRepo: FileRepo by lazy { FileRepo() }
    private val transferRepo:TransferRepo by lazy { TransferRepo() }

    val fileListResult = MutableLiveData<ArrayList<FileListBean>>()

    val sksToken = MutableLiveData<QuerySksTokenBean>()

    /**
     * With no argument, the fileName entry is still sent, holding the default, and apiData() is
     * assigned unchanged to fileListResult.
     */
    fun queryDownloadFileList(fileName: String = "") {
        launch {
            val params: HashMap<String, String> = HashMap()
            params["fileName"] = fileName
            fileListResult.value =
                fileRepo.queryDownloadFileList(params).apiData()
        }
    }

    fun queryStsToken(){
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO){
                // Any exception from the request becomes an ApiResult, so failures pass through
                // the same code checks as server replies instead of ending the coroutine.
                val ret:ApiResult<QuerySksTokenBean?> = try{
                    transferRepo.querySksToken()
                }catch (e:Throwable){
                    return@withContext ApiException.build(e).toResponse<QuerySksTokenBean?>()
                }
                // clear the stored login and send the user back to the login screen
                if(ret.code == 987654322){
                    Setting.name = ""
                    Setting.nickName = ""
                    Setting.pwd = ""
                    Setting.token = ""
                    Setting.headUrl = ""
                    Setting.gradeCode = ""
                    Setting.hasBind = false
                    Setting.userInfo = UserEntity()
                    Setting.userId = ""
                    // Skipped when no activity is current. The login screen starts before
                    // finishAffinity closes this activity and those below it with the same
                    // affinity.
                    ActivityManager.getInstance().currentActivity()?.apply {
                        val intent: Intent = Intent(this, PhoneLoginActivity::class.java)
                        startActivity(intent)
                        finishAffinity()
                    }
                    // Cancels this withContext scope, so the check on data below is never reached
                    // for this result.
                    cancel()
                }
                return@withContext ret
            }
            // This runs back on viewModelScope's main thread, where assigning value is allowed.
            // Any other code leaves sksToken unchanged, so observers get no update.
            if (data.code == 200){
                sksToken.value = data.data
            }
        }
    }
}
