/*
 * Shared setup for the app's Robolectric tests. Before each test it resets process-wide
 * singletons, starts a BackendStub server on a free port and points RetrofitHelper at it. After
 * each test it takes every screen opened during the test down through pause, stop and destroy,
 * then stops the server. Top-level helpers open activities, read or wait for started intents and
 * toasts, count LiveData answers, tap past the click guard and call the server directly. waitFor
 * is how answers from background threads reach the UI: it idles the main looper in a loop until a
 * condition holds.
 */
package com.mq.kiddo.partner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mq.kiddo.backend.BackendStub
import com.mq.kiddo.partner.network.RetrofitHelper
import com.mq.kiddo.partner.util.Setting
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the backend stand-in on a free port and the app pointed at it.
 */
abstract class AppTest {
    lateinit var backend: BackendStub

    /** The screens this test opened and not yet destroyed, with the state each is in. */
    private val screens = LinkedHashMap<Activity, Lifecycle.State>()

    /**
     * Records the state the app moves each activity into, so stopBackend knows which teardown
     * calls each one still needs. Destroyed activities drop out, and the LinkedHashMap keeps the
     * rest in opening order.
     */
    private val lifecycle = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, state: Bundle?) { screens[activity] = Lifecycle.State.CREATED }
        override fun onActivityStarted(activity: Activity) { screens[activity] = Lifecycle.State.STARTED }
        override fun onActivityResumed(activity: Activity) { screens[activity] = Lifecycle.State.RESUMED }
        override fun onActivityPaused(activity: Activity) { screens[activity] = Lifecycle.State.STARTED }
        override fun onActivityStopped(activity: Activity) { screens[activity] = Lifecycle.State.CREATED }
        override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) { screens.remove(activity) }
    }

    @Before
    fun startBackend() {
        // EventBus's default bus outlives the test's app: a fresh one, so no screen of an earlier
        // test receives this test's events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // FileProvider keeps each authority's roots from the first app that asked; each test's app has
        // directories of its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // Registered before any screen opens, so every activity of the test is tracked from its
        // creation.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(lifecycle)
        // Port 0 lets the system choose a free port; url() then reports the port chosen.
        backend = BackendStub.start(0)
        System.setProperty("kiddo.api.url", backend.url())
        // Must follow the property, because init builds the app's clients for that URL. Tests that
        // change the property call init again.
        RetrofitHelper.init()
    }

    @After
    fun stopBackend() {
        // The test's screens close as the user leaves them, so that none of their timers or calls
        // outlives the test and reaches the next one.
        val host = InstrumentationRegistry.getInstrumentation()
        // Goes newest screen first, over a copy, because the lifecycle callbacks remove entries
        // while the loop runs. Each teardown runs on the main looper while it is held paused.
        for ((screen, state) in screens.entries.reversed().map { it.key to it.value }) shadowOf(Looper.getMainLooper()).runPaused {
            // Makes only the calls a screen still needs: a resumed one is paused and stopped, a
            // started one is stopped, and every one is destroyed.
            if (state == Lifecycle.State.RESUMED) host.callActivityOnPause(screen)
            if (state.isAtLeast(Lifecycle.State.STARTED)) host.callActivityOnStop(screen)
            host.callActivityOnDestroy(screen)
        }
        // Runs whatever the teardown posted before the server goes away.
        shadowOf(Looper.getMainLooper()).idle()
        backend.stop()
    }

    /** Lets the app's coroutines and the backend answer until [done] holds (at most 10 s). */
    fun waitFor(done: () -> Boolean) {
        // When the 10 s deadline passes it returns without failing, so the caller's next assertion
        // reports what was not reached.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            // Idling before the check lets results posted from the server and coroutine threads
            // reach the UI. The 20 ms sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Builds [cls] as the app starts it with [intent] and brings it to the screen. */
fun <T : android.app.Activity> open(cls: Class<T>, intent: android.content.Intent? = null): T =
    org.robolectric.Robolectric.buildActivity(cls, intent ?: android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls)).setup().get()

/** The next activity [from] started, or null. */
fun next(from: android.app.Activity): android.content.Intent? = shadowOf(from).nextStartedActivity

/** The next activity [from] started, which must be [cls] (waits for it). */
fun <T : android.app.Activity> AppTest.expect(from: android.app.Activity, cls: Class<T>): android.content.Intent {
    var intent: android.content.Intent? = null
    // next() takes the intent off the screen's list of started activities, so the intent is kept
    // in the variable. A later expect on the same screen sees the intent after it.
    waitFor { intent = next(from); intent != null }
    org.junit.Assert.assertNotNull("${from.javaClass.simpleName} opened nothing", intent)
    org.junit.Assert.assertEquals(cls.name, intent!!.component!!.className)
    return intent!!
}

/** The latest toast, which must be [text] (waits for it). */
fun AppTest.toast(text: String) {
    waitFor { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == text }
    // Repeated after the wait so that a timeout fails with both the expected text and the latest
    // one.
    org.junit.Assert.assertEquals(text, org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
}

/**
 * How many answers [data] (what a screen's view model keeps of an answer) has had, counting its value
 * at the time of the call as one: a wait on it holds for answers that show nothing new on the screen.
 */
fun answers(data: androidx.lifecycle.LiveData<*>): () -> Int {
    // Counts each delivery to the observer. observeForever delivers a value that is already set at
    // once, so a LiveData holding an answer starts at 1 and an empty one at 0.
    var sets = 0
    data.observeForever { sets++ }
    return { sets }
}

/**
 * A tap on [view] once the last one lies back beyond its click guard (which ignores taps within 600 ms,
 * or the time its view sets): the guard's last-tap time is moved back, as if the user had waited.
 */
fun tapAgain(view: android.view.View) {
    // Writes 0 into the tag the guard reads its last-tap time from, so this click counts as coming
    // long after the previous one.
    view.setTag(com.mq.kiddo.common.R.id.trigger_last_click, 0L)
    view.performClick()
}

/** The text that the TextView [id] of [screen] shows. */
fun text(screen: android.app.Activity, id: Int) = screen.findViewById<android.widget.TextView>(id).text.toString()

/** Calls the backend as the test (not the app) with the session the app keeps; the whole answer. */
fun AppTest.post(path: String, body: String = "{}"): JsonObject {
    // Sends the app's current Setting.token in the server's token header, so the call acts for the
    // signed-in account. It uses a plain OkHttpClient of its own.
    val request = Request.Builder().url(backend.url() + path).header(BackendStub.TOKEN_HEADER, Setting.token)
        .post(body.toRequestBody("application/json".toMediaType())).build()
    // Throws when the answer has no body or is not a JSON object.
    OkHttpClient().newCall(request).execute().use { return JsonParser.parseString(it.body!!.string()).asJsonObject }
}
