package com.mq.kiddo.partner.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.mq.kiddo.partner.ui.WebViewActivity
import com.mq.kiddo.partner.ui.goods.activity.BrandListActivity
import com.mq.kiddo.partner.ui.goods.activity.DynamicActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsDetailActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsListActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsNewlyActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsRankingActivity
import com.mq.kiddo.partner.ui.goods.activity.GoodsThemeActivity

/**
 * Opens the page a link points at, with the codes the goods screens use: 0 dynamic page, 1 brand,
 * 2 H5 page, 3 category goods, 4 goods detail, 6 native page (param 0 newly, 1 theme, 2 ranking).
 * An empty param or an unknown code opens nothing.
 */
fun toNextPage(context: Context, type: String, param: String) {
    if (TextUtils.isEmpty(param)) return
    when (type) {
        "0" -> DynamicActivity.open(context, param)
        "1" -> BrandListActivity.open(context, param, "")
        "2" -> WebViewActivity.open(context, param)
        "3" -> GoodsListActivity.open(context, param, "")
        "4" -> GoodsDetailActivity.open(context, param)
        "6" -> when (param) {
            "0" -> context.startActivity(Intent(context, GoodsNewlyActivity::class.java))
            "1" -> context.startActivity(Intent(context, GoodsThemeActivity::class.java))
            "2" -> context.startActivity(Intent(context, GoodsRankingActivity::class.java))
        }
    }
}
