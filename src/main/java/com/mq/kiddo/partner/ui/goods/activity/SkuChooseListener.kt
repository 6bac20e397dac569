/*
 * Copies each SKU selection from the dialog into the activity and then redraws the activity's SKU
 * text.
 */
package com.mq.kiddo.partner.ui.goods.activity

import com.mq.kiddo.partner.ui.goods.sku.SkuDialog

class SkuChooseListener(private val activity: GoodsDetailActivity) :
    SkuDialog.OnSkuChooseChangeListener {
    override fun onSkuChooseChange(skuSelectedMap: Map<String, String>, isLack: Boolean) {
        // This stores a new mutable map, so later edits made by the activity do not write into the
        // dialog's map.
        activity.mSelectedSkus = skuSelectedMap.toMutableMap()
        activity.updateSkuText() //刷新Sku显示
    }
}
