package com.mq.kiddo.partner.ui.goods.sku

import java.io.Serializable

/**
 * The chosen value of each specification (name to value), passed to SkuDialog in its arguments.
 */
class SkuMap(val skuMap: Map<String, String>) : Serializable
