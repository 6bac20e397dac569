/*
 * Holds a message notification's title, content, image path and send time, plus a nested object of
 * jump and subtype parameters.
 */
package com.mq.kiddo.partner.ui.msg.bean

/**
 *
 * @Package:        com.mq.kiddo.partner.ui.msg.bean
 * @ClassName:      MessageNotifyDTO.kt
 * @Description:     消息通知
 */
data class MessageNotifyDTO
    (val title: String, val content: String, val imgPath: String, val sendTime: String,val params: MessageNotifyParam) {
    // Only jumpParam must be given; the other three strings default to empty.
    data class MessageNotifyParam
        (val jumpParam: String,val jumpType: String="", val articleImgPath: String="", val subType: String="" ) {

    }

}
