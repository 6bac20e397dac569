/*
 * Declares an order-center view model that adds nothing to BaseViewModel.
 */
package com.mq.kiddo.partner.ui.main.manage.viewmodel

import com.mq.kiddo.partner.base.BaseViewModel

class OrderCenterViewModel : BaseViewModel()
