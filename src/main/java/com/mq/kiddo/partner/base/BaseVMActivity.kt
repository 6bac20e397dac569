/*
 * Base activity that creates its ViewModel from viewModelClass, shows or hides a progress dialog
 * as showLoading changes, then calls initView and initData.
 */
package com.mq.kiddo.partner.base

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider

abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    protected open lateinit var mViewModel: VM


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the observer and initView, which may use mViewModel.
        initViewModel()
        mViewModel.apply {
            showLoading.observe(this@BaseVMActivity) { b ->
                if (b == true) {
                    showProgressDialog(null)
                } else {
                    dismissProgressDialog()
                }
            }
        }
        initView()
        initData()
    }


    private fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(viewModelClass())
    }

    protected abstract fun viewModelClass(): Class<VM>


    open fun initData() {
    }

    open fun initView() {}

}
