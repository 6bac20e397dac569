/*
 * Bridges plain strings between native code and Dart on the "kiddol/nativeB" message channel,
 * using a string codec. The constructor registers this object as the incoming handler. Until
 * removeMessageHandler clears it, each message from Dart is logged and answered with an echo of
 * its text.
 */
package com.mq.kiddo.partner.flutter.channel

import android.util.Log

import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StringCodec

class BasicChannel(dartExecutor: DartExecutor) :
    BasicMessageChannel.MessageHandler<String> {
    private val tag = "BasicChannel"
    private val basicMessageChannel: BasicMessageChannel<String>

    init {
        //建立一个BasicMessageChannel对象，并设置这个BasicMessageChannel接受到消息时的回调
        basicMessageChannel = BasicMessageChannel<String>(
            dartExecutor,
            "kiddol/nativeB",
            StringCodec.INSTANCE
        )
        basicMessageChannel.setMessageHandler(this)
    }

    /**
     * 发送消息
     *
     * @param content 消息
     */
    fun send(content: String, callBack: BasicMessageChannel.Reply<String>) {
        // Delivery is asynchronous, and callBack receives whatever Dart replies.
        basicMessageChannel.send(content, callBack)
    }

    override fun onMessage(message: String?, reply: BasicMessageChannel.Reply<String>) {
        //处理接受到flutter的消息
        Log.i(tag, "android收到flutter的消息: $message")

        //给flutter回复一条消息
        reply.reply("android收到flutter的消息，内容为$message")
    }

    /**
     * 移除消息处理器
     */
    fun removeMessageHandler() {
        basicMessageChannel.setMessageHandler(null)
    }
}
