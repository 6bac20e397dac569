/*
 * Hosts a Flutter screen on a private engine wired to two native channels. The engine and both
 * channels are built when the engine is requested during creation, so they exist before onStart.
 * Each onStart pushes session data to Dart, and onDestroy detaches both handlers before the engine
 * is torn down with the activity.
 */
package com.mq.kiddo.partner.flutter.activity

import android.content.Context

import com.mq.kiddo.partner.KiddolApp
import com.mq.kiddo.partner.flutter.channel.BasicChannel
import com.mq.kiddo.partner.flutter.channel.CustomChannel
import com.mq.kiddo.partner.util.GsonUtil
import com.mq.kiddo.partner.util.Setting

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel

class MyFlutterActivity : FlutterActivity() {
    private lateinit var customChannel: CustomChannel
    private lateinit var basicChannel: BasicChannel

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // The third argument lets the engine register plugins automatically, and no Dart VM
        // arguments are passed.
        val engine = FlutterEngine(this, null, true)
        customChannel = CustomChannel(this.context, engine.dartExecutor)
        basicChannel = BasicChannel(engine.dartExecutor)
        return engine
    }

    override fun onStart() {
        super.onStart()
        // The user object is serialized separately, so Dart receives it as a JSON string nested
        // inside the outer JSON.
        val content = GsonUtil.toJson(
            mapOf(
                "user" to GsonUtil.toJson(Setting.userInfo),
                "token" to Setting.token,
                "appName" to KiddolApp.appName,
                "version" to KiddolApp.appVersion,
            )
        )
        // Any reply from Dart is ignored.
        basicChannel.send(content, BasicMessageChannel.Reply {

        })
    }

    override fun shouldDestroyEngineWithHost(): Boolean {
        return true
    }

    override fun onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed()
    }

    override fun onDestroy() {
        customChannel.removeMethodCallHandler()
        basicChannel.removeMessageHandler()
        super.onDestroy()
    }
}
