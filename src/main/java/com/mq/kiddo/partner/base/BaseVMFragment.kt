/*
 * Base fragment that, once its view exists, creates a fragment-scoped ViewModel, ties showLoading
 * to a progress dialog, then runs initView and initData; lazyLoadData runs only on the first
 * onResume.
 */
package com.mq.kiddo.partner.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider

abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {

    /**
     * Never reset here, so a fragment whose view is rebuilt does not load again.
     */
    var lazyLoaded = false
    protected lateinit var mViewModel: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created before initView, which may observe it, as BaseListVMFragment does.
        initViewModel()
        mViewModel.apply {
            showLoading.observe(viewLifecycleOwner) { b ->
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

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoadData()
            lazyLoaded = true
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProvider(this).get(viewModelClass())
    }


    abstract fun viewModelClass(): Class<VM>


    open fun initData() {
    }

    open fun initView() {}

    open fun lazyLoadData() {}
}
