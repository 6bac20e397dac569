/*
 * Empty view model class that adds no members to BaseViewModel.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import com.mq.kiddo.partner.base.BaseViewModel

class MyRewardBankcardViewModel : BaseViewModel() {

}
