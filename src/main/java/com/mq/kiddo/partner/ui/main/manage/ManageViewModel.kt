/*
 * Loads the partner management screen's data and publishes each result through its own LiveData
 * field for the UI to observe. Each public method starts a coroutine, runs its request on the IO
 * dispatcher with withContext, and returns to the main thread to read the response. A response is
 * used only when its code is 200; any other code shows its message as a short toast. On failure
 * the matching LiveData is left unchanged, so observers keep the last good value; the
 * intention-user list is the one exception.
 */
package com.mq.kiddo.partner.ui.main.manage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.DistUser
import com.mq.kiddo.partner.entity.IntentionUserEntity
import com.mq.kiddo.partner.entity.InvitedUserEntity
import com.mq.kiddo.partner.entity.OrderCountEntity
import com.mq.kiddo.partner.entity.ProfitEarnEntity
import com.mq.kiddo.partner.entity.ProfitEntity
import com.mq.kiddo.partner.entity.ProfitOverviewEntity
import com.mq.kiddo.partner.entity.SalesPerformanceEntity
import com.mq.kiddo.partner.entity.TradeDynamicEntity
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.main.manage.bean.RewardH5Bean
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManageViewModel : BaseViewModel() {

    /**
     * Built on first access and then reused by every later access for the life of this view model.
     */
    internal val manageRepo: ManageRepo by lazy { ManageRepo() }

    val profitResult: MutableLiveData<ProfitEntity> = MutableLiveData()
    val profitEarnResult: MutableLiveData<ProfitEarnEntity> = MutableLiveData()
    val nearlyProfitResult: MutableLiveData<ProfitEntity> = MutableLiveData()
    val profitOverviewResult: MutableLiveData<ProfitOverviewEntity> = MutableLiveData()
    val distUserResult: MutableLiveData<DistUser> = MutableLiveData()
    val invitedUserResult: MutableLiveData<InvitedUserEntity> = MutableLiveData()
    val orderCountResult: MutableLiveData<OrderCountEntity> = MutableLiveData()
    val tradeDynamicResult: MutableLiveData<TradeDynamicEntity> = MutableLiveData()
    /**
     * The only field that is set to null on a failed response, so observers must handle a null
     * list.
     */
    val intentionUserResult: MutableLiveData<ArrayList<IntentionUserEntity>> = MutableLiveData()
    val salesResult: MutableLiveData<SalesPerformanceEntity> = MutableLiveData()
    /**
     * Not written by any method here; distGrouponPerformance fills salesTeamResult instead.
     */
    val superSalesResult: MutableLiveData<SalesPerformanceEntity> = MutableLiveData()
    val salesTeamResult: MutableLiveData<SalesPerformanceEntity> = MutableLiveData()
    val rewardH5Result: MutableLiveData<RewardH5Bean> = MutableLiveData()
    /**
     * Two methods write this field, queryCycleSalesPerformance and cycleCardStatistics, and the
     * observer sees whichever result arrives last.
     */
    val cycleCardStatisticsResult: MutableLiveData<SalesPerformanceEntity> = MutableLiveData()

    /**
     * Requests four overview sections and the intention-user list in one coroutine, and publishes
     * them only after all five have returned.
     */
    fun manageData() {
        viewModelScope.launch {
            // Requests run one after another on the IO dispatcher
            val invitedUser = withContext(Dispatchers.IO) {
                // Some calls pass the coroutine scope (this) and others pass the view model
                // (this@ManageViewModel); the callee's parameter type decides which one is needed.
                userInviteDynamicApiCall(this)
            }
            val tradeData = withContext(Dispatchers.IO) {
                tradeDynamicApiCall(this)
            }
            val userCount = withContext(Dispatchers.IO) {
                orderCountStatusApiCall(this)
            }
            val distUser = withContext(Dispatchers.IO) {
                manageDataUserInviteOverview(this@ManageViewModel)
            }
            val intentionUserData = withContext(Dispatchers.IO) {
                manageDataIntentionUserList(this@ManageViewModel)
            }
            // Results are published in a different order from the fetch order. If any earlier call
            // throws, the coroutine ends before any LiveData is set.
            if (distUser.code == 200) {
                distUserResult.value = distUser.data
            } else {
                ToastUtil.showShortToast(distUser.message)
            }

            if (invitedUser.code == 200) {
                invitedUserResult.value = invitedUser.data
            } else {
                ToastUtil.showShortToast(invitedUser.message)
            }

            if (tradeData.code == 200) {
                tradeDynamicResult.value = tradeData.data
            } else {
                ToastUtil.showShortToast(tradeData.message)
            }

            if (userCount.code == 200) {
                orderCountResult.value = userCount.data
            } else {
                ToastUtil.showShortToast(userCount.message)
            }

            if (intentionUserData.code == 200) {
                intentionUserResult.value = intentionUserData.data
            } else {
                // Clearing the list, rather than keeping the old one, stops the UI from showing
                // stale intention users after a failed reload.
                intentionUserResult.value = null
                ToastUtil.showShortToast(intentionUserData.message)
            }
        }
    }

    /**
     * dimTyp is passed through unchanged. It presumably selects the profit dimension, and no check
     * is made on it here.
     */
    fun requireMyProfit(dimTyp: String) {
        viewModelScope.launch {
            val profitData = withContext(Dispatchers.IO) {
                // Inside withContext, this is the CoroutineScope. The call therefore resolves to a
                // two-argument function, not to this one-argument method, so it does not recurse.
                requireMyProfit(this, dimTyp)
            }
            if (profitData.code == 200) {
                profitResult.value = profitData.data
            } else {
                ToastUtil.showShortToast(profitData.message)
            }
        }
    }

    fun requireMyEarnProfit() {
        viewModelScope.launch {
            val profitData = withContext(Dispatchers.IO) {
                requireMyEarnProfit(this)
            }
            if (profitData.code == 200) {
                profitEarnResult.value = profitData.data
            } else {
                ToastUtil.showShortToast(profitData.message)
            }
        }
    }

    fun requireMyProfitOverview() {
        viewModelScope.launch {
            val profitData = withContext(Dispatchers.IO) {
                requireMyProfitOverview(this)
            }
            if (profitData.code == 200) {
                profitOverviewResult.value = profitData.data
            } else {
                ToastUtil.showShortToast(profitData.message)
            }
        }
    }

    fun myNearlyProfit() {
        viewModelScope.launch {
            val profitData = withContext(Dispatchers.IO) {
                myNearlyProfit(this@ManageViewModel)
            }
            if (profitData.code == 200) {
                nearlyProfitResult.value = profitData.data
            } else {
                ToastUtil.showShortToast(profitData.message)
            }
        }
    }

    fun querySalesPerformance(saleType: String, type: String, distUserId: String) {
        viewModelScope.launch {
            // salesPerformanceQuery receives this view model and is called directly on the main scope
            // without switching to IO, so it is responsible for its own threading and for filling
            // whichever sales LiveData matches saleType.
            salesPerformanceQuery(saleType, type, distUserId)
        }
    }

    fun queryCycleSalesPerformance(type: String) {
        viewModelScope.launch {
            val data = withContext(Dispatchers.IO) {
                queryCycleSalesPerformance(this@ManageViewModel, type)
            }
            if (data.code == 200) {
                cycleCardStatisticsResult.value = data.data
            } else {
                ToastUtil.showShortToast(data.message)
            }
        }
    }

    /**
     * params is handed on as given. The same map instance is read later on the IO thread, so the
     * caller should not change it after this call.
     */
    fun getJsonObj(params: HashMap<String, Any>) {
        viewModelScope.launch {
            val h5Data = withContext(Dispatchers.IO) {
                getJsonObjApiCall(this, params)
            }
            if (h5Data.code == 200) {
                rewardH5Result.value = h5Data.data
            } else {
                ToastUtil.showShortToast(h5Data.message)
            }
        }
    }

    /**
     * The response is written to salesTeamResult, not to a field named after groupon.
     */
    fun distGrouponPerformance() {
        viewModelScope.launch {
            val h5Data = withContext(Dispatchers.IO) {
                distGrouponPerformanceApiCall(this)
            }
            if (h5Data.code == 200) {
                salesTeamResult.value = h5Data.data
            } else {
                ToastUtil.showShortToast(h5Data.message)
            }
        }
    }

    fun cycleCardStatistics() {
        // This uses an unqualified launch, which resolves through this view model's base class
        // rather than viewModelScope. There is also no code check, so whatever apiData() yields is
        // published.
        launch {
            val hashMap: HashMap<String, Any> = HashMap()
            // postValue is used because this block may run off the main thread. If several posts
            // arrive before the main thread runs, only the last value is delivered.
            cycleCardStatisticsResult.postValue(
                RetrofitHelper.manageApi.cycleCardStatistics(hashMap).apiData()
            )
        }
    }

}
