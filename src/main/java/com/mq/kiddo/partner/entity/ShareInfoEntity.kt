/*
 * Holds the share QR code, short link and link error as mutable, serializable fields.
 */
package com.mq.kiddo.partner.entity

import java.io.Serializable

class ShareInfoEntity : Serializable {
    var shareQrcode: String = ""
    var shortLink: String = ""
    var linkError: String = ""
}
