/*
 * Runs the add, modify and search bank card requests through AddBankCardRepo inside
 * BaseViewModel.launch and publishes the apiData() of each response to its own LiveData. Each
 * method sets showLoading to true before launching and back to false on success or error, so with
 * two requests running, the first to finish clears the flag.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import androidx.lifecycle.MutableLiveData

import com.mq.kiddo.partner.base.BaseViewModel
import com.mq.kiddo.partner.ui.main.manage.bean.SearchBankListBean
import com.mq.kiddo.partner.ui.main.manage.repo.AddBankCardRepo

import java.util.HashMap

class AddBankCardViewModel: BaseViewModel() {
    /**
     * The repo is created on first use and then shared by all three requests.
     */
    private val repo by lazy { AddBankCardRepo() }
    val addBankCardResult = MutableLiveData<Any?>()
    val modifyBankCardResult = MutableLiveData<Any?>()
    val searchBankListResult = MutableLiveData<SearchBankListBean?>()

    fun addBankCard(hashMap: Map<String, Any?>) {
        showLoading.value = true
        // On error only the loading flag is reset, so the result LiveData keeps its previous
        // value.
        launch(block = {
            addBankCardResult.value = repo.addBankCard(hashMap).apiData()
            showLoading.value = false
        }, error = {
            showLoading.value = false
        })
    }

    fun modifyBankCard(hashMap: Map<String, Any?>) {
        showLoading.value = true
        launch(block = {
            modifyBankCardResult.value = repo.modifyBankCard(hashMap).apiData()
            showLoading.value = false
        }, error = {
            showLoading.value = false
        })
    }

    fun searchBankList(hashMap: Map<String, Any?>) {
        showLoading.value = true
        launch(block = {
            searchBankListResult.value = repo.searchBankList(hashMap).apiData()
            showLoading.value = false
        }, error = {
            showLoading.value = false
        })
    }
}
