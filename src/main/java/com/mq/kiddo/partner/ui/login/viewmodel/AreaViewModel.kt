/*
 * Fetches area code groups and flattens them into one list, along with a list of group initials.
 * getAreaList publishes its result through three LiveData fields. On success it sets the flat list
 * and the letters. Otherwise it sets areaListNullResult to true: when the response is null or
 * empty, when every group is empty, or when the second callback given to launch runs.
 */
package com.mq.kiddo.partner.ui.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.ui.login.repository.AreaBean
import com.mq.kiddo.partner.ui.login.repository.CountryAreaCodeDTO

/**
 * <p>
 *     地区code列表
 * </p>
 */

class AreaViewModel : BaseViewModel() {

    //字母
    val letterListResult: MutableLiveData<List<String>> = MutableLiveData()

    //地区列表
    val areaListResult: MutableLiveData<ArrayList<CountryAreaCodeDTO>> = MutableLiveData()

    /**
     * Starts false, and getAreaList only ever sets it to true.
     */
    val areaListNullResult = MutableLiveData(false)

    fun getAreaList(hashMap: HashMap<String, Any>) {
        launch({
            val areaList = RetrofitHelper.loginApi
                .queryCountryAreaCodes(hashMap)
                .apiData<ArrayList<AreaBean>>()

            val provinceBeanArrayList = ArrayList<CountryAreaCodeDTO>()
            val allTypeLetterList = ArrayList<String>() //所有的字母
            if (areaList.isNullOrEmpty()) {
                areaListNullResult.value = true
            } else {
                for (provinceBean in areaList) {
                    if (!provinceBean.countryAreaCodeDTOS.isNullOrEmpty()) {
                        val dataArrayList = provinceBean.countryAreaCodeDTOS
                        // Marks each non-empty group's first entry as isFirst and records that
                        // entry's initials, with null stored as "". This gives one letter per
                        // group, in group order. For example, groups A[x,y] and B[z] yield the
                        // letters [A,B] and three entries.
                        dataArrayList!!.forEachIndexed { dataIndex, dataBean ->
                            if (dataIndex == 0) {
                                //每一个分类或字母下的第一条数据
                                dataBean.isFirst = true
                                allTypeLetterList.add(dataBean.initials ?: "")
                            }
                            provinceBeanArrayList.add(dataBean)
                        }
                    }
                }
                // Every group can be null or empty even when the outer list is not, so the
                // flattened list is checked again.
                if (provinceBeanArrayList.isNullOrEmpty()) {
                    areaListNullResult.value = true
                } else {
                    areaListResult.value = provinceBeanArrayList
                    letterListResult.value = allTypeLetterList
                }
            }

        }, {
            areaListNullResult.value = true
        })
    }

}
