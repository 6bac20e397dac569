/*
 * Wraps the message-center calls of the shared msgApi, each run inside launch and published to its
 * own LiveData field for observers. The list and clear calls take parameter maps built by the
 * caller. The push calls publish only on a 200 code. The two switch methods build their one-entry
 * maps from switchType.
 */
package com.mq.kiddo.partner.ui.msg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.msg.bean.MsgCenterBean
import com.mq.kiddo.partner.ui.msg.bean.PushSwitchBean

class MsgCenterViewModel : BaseViewModel() {

    private val repo = RetrofitHelper.msgApi

    val msgCenterResult = MutableLiveData<ArrayList<MsgCenterBean>>()
    val clearResult = MutableLiveData<Any>()
    val pushSwitchResult = MutableLiveData<PushSwitchBean>()
    val customPushResult = MutableLiveData<Boolean>()
    val profitPushResult = MutableLiveData<Boolean>()

    //查询消息中心列表
    fun queryMessageTypeListByUserId(params: HashMap<String, Any>) {
        launch {
            repo.queryMessageTypeListByUserId(params).let {
                // Set from apiData with no check of the response code, unlike the push calls
                // below.
                msgCenterResult.value = it.apiData<ArrayList<MsgCenterBean>>()
            }
        }
    }

    //清除此条未阅消息数量
    fun cleanWaitReadNum(params: HashMap<String, Any>) {
        launch {
            repo.cleanWaitReadNum(params).let {
                clearResult.value = it.apiData<Any>()
            }
        }
    }

    //查询推送开关状态
    fun queryPushSwitch() {
        launch {
            repo.queryPushSwitch().let {
                // On any other code pushSwitchResult gets no update, so observers keep the last
                // state they saw.
                if (it.code == 200)
                    pushSwitchResult.value = it.apiData<PushSwitchBean>()
            }
        }
    }

    fun switchProfitPush(switchType: String) {
        launch {
            // switchType is sent exactly as given under the single key profitPush; nothing here
            // checks its value.
            val p = hashMapOf<String, Any>().apply {
                put("profitPush", switchType)
            }
            repo.switchProfitPush(p).let {
                if (it.code == 200)
                    profitPushResult.value = it.apiData<Boolean>()
            }
        }
    }

    fun switchCustomPush(switchType: String) {
        launch {
            val p = hashMapOf<String, Any>().apply {
                // Same shape as switchProfitPush but under customDynamicPush, and its result goes
                // to customPushResult instead.
                put("customDynamicPush", switchType)
            }
            repo.switchCustomPush(p).let {
                if (it.code == 200)
                customPushResult.value = it.apiData<Boolean>()
            }
        }
    }

}
