/*
 * Supplies a new GoodsDetailRepo on each invoke, so the object is one shared instance but the
 * repository it returns is not.
 */
package com.mq.kiddo.partner.ui.main.home.viewmodel

import com.mq.kiddo.partner.ui.goods.GoodsDetailRepo

/************************
# @Description 单例模式
*************************/
internal object HomeViewModelGoodsDetailRepoFactory : () -> GoodsDetailRepo {
    override fun invoke(): GoodsDetailRepo {
        return GoodsDetailRepo()
    }

}
