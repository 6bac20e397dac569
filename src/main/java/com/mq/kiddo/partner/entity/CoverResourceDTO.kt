/*
 * Serializable holder of one read-only path, empty until populated otherwise.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class CoverResourceDTO : Serializable {
    val path: String = ""
}
