/*
 * Backs the home screen. Each public method starts a coroutine in viewModelScope, wraps one or
 * more repository calls in BaseViewModel's apiCall, and on code 200 posts the data into the
 * matching MutableLiveData that the UI observes. Failures differ by method: some show a toast, one
 * calls a caller-supplied callback, one posts null, and several leave the LiveData unchanged. The
 * repositories are created lazily on first use. Besides the LiveData fields, updateUserInfo also
 * writes the process-wide Constant.MAX_COMMISSION_RATIO.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.BannerEntity
import com.mq.kiddo.partner.entity.HomeRecommendEntity
import com.mq.kiddo.partner.entity.HomeTabSwitchEntity
import com.mq.kiddo.partner.entity.NormalPageEntity
import com.mq.kiddo.partner.entity.ShareInfoEntity
import com.mq.kiddo.partner.entity.UserEntity
import com.mq.kiddo.partner.entity.VersionBean
import com.mq.kiddo.partner.ui.goods.GoodsDetailRepo
import com.mq.kiddo.partner.ui.main.home.repo.HomeRepo
import com.mq.kiddo.partner.ui.main.mine.repo.UserRepo
import com.mq.kiddo.partner.ui.member.bean.QuerySksTokenBean
import com.mq.kiddo.partner.ui.member.repo.InviteRepo
import com.mq.kiddo.partner.ui.member.repo.TransferRepo
import com.mq.kiddo.partner.util.Constant
import com.mq.kiddo.partner.util.ToastUtil
import com.mq.kiddo.partner.util.Utils
import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel(){
    /**
     * Built on first access, so a repository a screen never calls is never created; internal lets
     * other code in the module reuse the same instances.
     */
    internal val homeRepo : HomeRepo by lazy { HomeRepo() }
    internal val userRepo : UserRepo by lazy { UserRepo() }
    internal val transferRepo : TransferRepo by lazy { TransferRepo() }
    internal val goodsDetailRepo : GoodsDetailRepo by lazy { GoodsDetailRepo() }
    private val repoInvite by lazy { InviteRepo() }

    /**
     * Most fields are typed nullable, so observers must handle null as well as data.
     */
    val homeRecommendData = MutableLiveData<List<HomeRecommendEntity>?>()
    val userDistInfo = MutableLiveData<UserEntity?>()
    val userInfo = MutableLiveData<UserEntity?>()
    val unreadMessageNum = MutableLiveData<Int?>()
    val shareQrcode = MutableLiveData<String?>()
    val getJsonObjResult = MutableLiveData<NormalPageEntity?>()
    val sksToken = MutableLiveData<QuerySksTokenBean?>()
    val modifyInfoResult = MutableLiveData<Boolean?>()
    val avatarResult = MutableLiveData<String?>()
    val documentState = MutableLiveData<HomeTabSwitchEntity?>()
    val bannerResult = MutableLiveData<List<BannerEntity>?>()
    val versionResult = MutableLiveData<VersionBean>()
    val shareInfo = MutableLiveData<ShareInfoEntity>()
    val inviteQRCodeResult = MutableLiveData<String>()

    /**
     * The three requests run one after another in a single coroutine, so no LiveData is updated
     * until all three have returned. Only a failed distribution-info request shows a toast; the
     * other two fail silently.
     */
    fun updateUserInfo(){
        viewModelScope.launch {
            val response1 = apiCall{
                homeRepo.userMaxCommissionRatio()
            }

            val response = apiCall{
                homeRepo.getDistUserInfo()
            }
            val response2 = apiCall{
                userRepo.queryInfo()
            }

            if(response1.code == 200){
                // A null payload sets the shared ratio to 0.0, and other code reading Constant
                // sees the new value at once.
                Constant.MAX_COMMISSION_RATIO = (response1.data ?: 0.0) as Double
            }


            if(response.code == 200){
                userDistInfo.value = response.data
            }else{
                ToastUtil.showShortToast(response.message)
            }
            if(response2.code == 200){
                userInfo.value= response2.data
            }
        }
    }

    fun modifyUserInfo(userEntity: UserEntity){
        viewModelScope.launch {
            val response = apiCall{
                userRepo.modifyInfo(userEntity)
            }
            // Posts false for any non-200 code and shows no toast, so the observer decides how to
            // report failure.
            modifyInfoResult.value = response.code == 200
        }
    }

    /**
     * Makes the same request as requireUnReadMessageNum, but this one toasts on failure. In both,
     * a successful null count is posted as 0.
     */
    fun requestUnreadMessage(){
        viewModelScope.launch {
            val response = apiCall{
                homeRepo.unreadMessageNum()
            }
            if (response.code == 200){
                unreadMessageNum.value = response.data ?: 0
            }else{
                ToastUtil.showShortToast(response.message)
            }
        }
    }

    /**
     * The timestamp is passed straight to the repository. On failure the current list is left as
     * it is and onFail runs instead of a toast.
     */
    fun homeRecommend(timestamp : Long,onFail:()->Unit){
        viewModelScope.launch {
            val response = apiCall{
                homeRepo.homeRecommend(timestamp)
            }
            if (response.code == 200){
                homeRecommendData.value = response.data
            }else{
                onFail()
            }
        }
    }

    /**
     * 用户权益
     */
    fun getDistUserInfo() {
        // Calls userRepo.queryInfo and fills userInfo, not userDistInfo. It is the same request as
        // the third step of updateUserInfo, but it also toasts on failure.
        viewModelScope.launch {
            val response = apiCall {
                userRepo.queryInfo()
            }
            if(response.code == 200){
                userInfo.value = response.data
            }else{
                ToastUtil.showShortToast(response.message)
            }
        }
    }




    fun getJsonObj(){
        viewModelScope.launch {
            val response = apiCall{
                // Requests the page named by Constant.JSON_PAGE_HOME for the user's current
                // region.
                homeRepo.getPage(Constant.JSON_PAGE_HOME, Utils.getUserRegion())
            }
            if(response.code == 200){
                getJsonObjResult.value = response.data
            }else{
                ToastUtil.showShortToast(response.message)
            }
        }
    }

    fun requireUnReadMessageNum(){
        viewModelScope.launch {
            val response = apiCall{
                homeRepo.unreadMessageNum()
            }
            if(response.code == 200){
                unreadMessageNum.value = response.data ?:0
            }
        }
    }

    /**
     * Failures are silent and leave any earlier token in sksToken.
     */
    fun queryStsToken(){
        viewModelScope.launch {
            val response = apiCall{
                transferRepo.querySksToken()
            }
            if(response.code == 200){
                sksToken.value = response.data
            }
        }
    }

    fun modifyAvatarPic(userEntity:UserEntity){
        viewModelScope.launch {
            val response = apiCall{
                userRepo.modifyInfo(userEntity)
            }
            if(response.code == 200){
                // Posts the URL from the submitted entity rather than from the response, and only
                // after the server returns 200.
                avatarResult.value = userEntity.headPicUrl
            }
        }
    }

    fun queryDocJsonObj(){
        viewModelScope.launch {
            val response = apiCall{
                // Always sends the same single-entry key map.
                homeRepo.queryDocJsonObj(mapOf("key" to "OFFICIAL_INFO"))
            }
            if (response.code == 200){
                documentState.value = response.data
            }else{
                ToastUtil.showShortToast(response.message)
            }
        }
    }

    fun queryBanner(){
        viewModelScope.launch {
            val response = apiCall{
                homeRepo.queryBanner("2")
            }
            if(response.code == 200){
                bannerResult.value = response.data
            }else{
                // Posting null on failure means observers get a result either way and can clear
                // stale banners.
                bannerResult.value = null;
            }
        }
    }

    fun versionConfig(){
        viewModelScope.launch {
            val response = apiCall{
                homeRepo.versionState()
            }
            // Non-200 responses are ignored, so observers are only notified on success.
            if(response.code == 200){
                versionResult.value = response.data
            }
        }
    }

    fun getShareQrcode(
        id: String,
        type: String,
        pageUrl: String,
        pageTitle: String,
        name: String,
    ){
        viewModelScope.launch {
            // Arguments are forwarded in a different order, with name first, so the order must
            // match getShareQrcodeInfo's signature.
            getShareQrcodeInfo(name, id, type, pageUrl, pageTitle)
        }
    }

    fun getInviteQRCode(params: HashMap<String, Any>) {
        // Uses BaseViewModel's launch helper with two blocks. The first posts the value unwrapped
        // by apiData(), and the second sets showLoading to false.
        launch({
            inviteQRCodeResult.value = repoInvite.getShareQRCode(params).apiData()
        }, {
            showLoading.value = false
        })
    }


}
