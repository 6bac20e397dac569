/*
 * Shows sales figures as rows of name, value and unit, with a switch that collapses rows marked
 * needHide. Collapsing sets a row's height to zero instead of removing the item, so the data list
 * and positions stay unchanged. Calling disableHideItem(true) shows all rows and redraws the list.
 */
package com.mq.kiddo.partner.ui.main.manage.adapter

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.mq.kiddo.partner.R
import com.mq.kiddo.partner.entity.SalesPerformanceEntity

/**
 *@description 列表样式
 */
class ManageSaleAdapter: BaseQuickAdapter<SalesPerformanceEntity.SalesBean, BaseViewHolder>, LoadMoreModule {
    var isShowAll = false

    /**
     * The constructor default of true shows every row unless false is passed.
     */
    constructor(datas: MutableList<SalesPerformanceEntity.SalesBean>, isShowAll: Boolean = true): super(R.layout.item_sale, datas) {
        this.isShowAll = isShowAll
    }

    override fun convert(holder: BaseViewHolder, item: SalesPerformanceEntity.SalesBean) {
        val rootView = holder.getView<ConstraintLayout>(R.id.layout_item)
        val rootLayoutParams = rootView.layoutParams
        if (!isShowAll && item.needHide) {
            rootLayoutParams.height = 0
        } else {
            // WRAP_CONTENT is restored here because holders are recycled, and a reused zero-height
            // row would otherwise stay invisible.
            rootLayoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
            holder.setText(R.id.tv_name, item.name)
            holder.setText(R.id.tv_value, item.value)
            holder.setText(R.id.tv_unit, item.unit)
        }
        rootView.layoutParams = rootLayoutParams
    }

    fun disableHideItem(enable: Boolean) {
        isShowAll = enable
        notifyDataSetChanged()
    }
}
