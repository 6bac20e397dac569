/*
 * Loads material tags, pages of materials and the favourite list from a repository inside
 * viewModelScope coroutines, and adds or removes a material's favourite mark. The three queries
 * publish into their own LiveData: on code 200 the response data is set, otherwise the field is
 * set to null and the server message is shown as a toast, so observers must treat null as a failed
 * load. The two favourite calls report through a callback instead of LiveData.
 */
package com.mq.kiddo.partner.ui.main.material

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.entity.MaterialEntity
import com.mq.kiddo.partner.entity.MaterialRequestBody
import com.mq.kiddo.partner.entity.MaterialTypeEntity
import com.mq.kiddo.partner.util.ToastUtil
import kotlinx.coroutines.launch

class MaterialViewModel : BaseViewModel() {

    /**
     * Created on first use, then shared by every request from this ViewModel.
     */
    private val materialRepo: MaterialRepo by lazy {
        MaterialRepo()
    }

    val materialTypeResult = MutableLiveData<List<MaterialTypeEntity>>()
    val materialResult = MutableLiveData<List<MaterialEntity>>()
    val favorMaterialResult = MutableLiveData<List<MaterialEntity>>()

    //查询素材标签
    fun queryMaterialType() {
        viewModelScope.launch {
            val typeEntityResponse = apiCall {
                materialRepo.queryAllShowMaterialType()
            }
            if (typeEntityResponse.code == 200) {
                // viewModelScope runs on the main dispatcher, so assigning value directly is
                // allowed here.
                materialTypeResult.value = typeEntityResponse.data
            } else {
                materialTypeResult.value = null
                ToastUtil.showShortToast(typeEntityResponse.message)
            }
        }
    }

    //查询素材列表
    fun queryMaterialType(body: MaterialRequestBody) {
        viewModelScope.launch {
            val materialEntityResponse = apiPageCall {
                materialRepo.queryMaterial(body)
            }
            if (materialEntityResponse.code == 200) {
                materialResult.value = materialEntityResponse.data
            } else {
                materialResult.value = null
                ToastUtil.showShortToast(materialEntityResponse.message)
            }
        }
    }

    //素材收藏
    //收藏
    fun materialFavor(item: MaterialEntity, action: (Boolean) -> Unit) {
        viewModelScope.launch {
            val booleanResponse = apiCall {
                materialRepo.materialFavor(item.id)
            }
            // The callback gets true only when the code is 200 and data is non-null and true; a
            // null data or any other code gives false, with no toast.
            if (booleanResponse.code == 200 && booleanResponse.data != null) {
                if (booleanResponse.data!!) {
                    action.invoke(true)
                } else {
                    action.invoke(false)
                }
            } else {
                action.invoke(false)
            }

        }
    }

    //取消收藏
    fun materialCancelFavor(item: MaterialEntity, action: (Boolean) -> Unit) {
        viewModelScope.launch {
            val booleanResponse = apiCall {
                materialRepo.materialCancelFavor(item.id)
            }
            if (booleanResponse.code == 200 && booleanResponse.data != null) {
                if (booleanResponse.data!!) {
                    action.invoke(true)
                } else {
                    action.invoke(false)
                }
            } else {
                action.invoke(false)
            }
        }
    }

    //收藏列表
    fun queryMaterialFavorList(currentPage: Int, pageSize: Int) {
        viewModelScope.launch {
            val materialEntityResponse = apiPageCall {
                materialRepo.queryMaterialFavorList(currentPage, pageSize, true)
            }
            if (materialEntityResponse.code == 200) {
                // Each call replaces the previous page rather than appending to it.
                favorMaterialResult.value = materialEntityResponse.data
            } else {
                favorMaterialResult.value = null
                ToastUtil.showShortToast(materialEntityResponse.message)
            }
        }
    }
}
