/*
 * Loads a goods list from GoodsDetailRepo on the IO dispatcher and publishes it through
 * goodsResult. A failed call becomes a page response through ApiException, so it takes the same
 * code check as a server reply. A response code of 987654322 clears the stored Setting fields,
 * opens PhoneLoginActivity from the current activity and cancels the request. Other replies either
 * set goodsResult or show their message as a short toast.
 */
package com.mq.kiddo.partner.ui.goods.viewmodel

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.common.api.ApiException
import com.mq.kiddo.common.manage.ActivityManager
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.GoodsEntity
import com.mq.kiddo.partner.entity.GoodsRequestBody
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.ui.goods.GoodsDetailRepo
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.util.Setting
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GoodsListViewModel : BaseViewModel() {
    /**
     * Created on first use by goodsList.
     */
    private val goodsDetailRepo: GoodsDetailRepo by lazy { GoodsDetailRepo() }
    /**
     * Set only with the data of a response whose code is 200 and whose success is true, so a
     * failure keeps the previous list.
     */
    val goodsResult = MutableLiveData<List<GoodsEntity>>()
    //商品列表
    fun goodsList(body: GoodsRequestBody){
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO){
                val apiResult = try {
                    goodsDetailRepo.goodsList(body)
                } catch (e: Throwable) {
                    val build = ApiException.build(e)
                    // Returns the converted error from withContext rather than letting the
                    // exception escape, so the check below still runs on it.
                    return@withContext build.toPageResponse<List<GoodsEntity>>()
                }
                if (apiResult.code == 987654322){
                    Setting.name=""
                    Setting.nickName=""
                    Setting.pwd=""
                    Setting.token=""
                    Setting.headUrl=""
                    Setting.gradeCode=""
                    Setting.hasBind = false
                    Setting.userInfo= UserEntity()
                    Setting.userId=""
                    val activity: Activity? = ActivityManager.getInstance().currentActivity()
                    activity?.let {
                        val intent =  Intent(it, PhoneLoginActivity::class.java)
                        it.startActivity(intent)

                        // Finishes this activity and those below it in the task that share its
                        // affinity, so back does not return to them.
                        it.finishAffinity()
                    }
                    // Cancels the job, so leaving withContext throws instead of returning, and
                    // neither goodsResult nor the toast is reached.
                    cancel()
                }
                apiResult
            }
            if(result.code ==200 && result.success){
                // Runs back on the main dispatcher of viewModelScope, so the value can be set
                // directly.
                goodsResult.value= result.data
            }else{
               ToastUtil.showShortToast(result.message)
            }
        }
    }
}
