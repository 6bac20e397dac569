/*
 * Tests the start flow from the manifest's launcher activity. On a first launch a consent dialog
 * appears; agreeing stores the first-launch flag and starts login. With the flag already stored,
 * no dialog shows and the splash starts the opening screen with the screen entity the server sent.
 * Once that screen has been shown, a second launch goes to login.
 */
package com.mq.kiddo.partner

import android.app.Activity
import android.view.View
import com.mq.kiddo.partner.entity.ScreenEntity
import com.mq.kiddo.partner.ui.login.activity.PhoneLoginActivity
import com.mq.kiddo.partner.ui.main.home.activity.OpeningActivity
import com.mq.kiddo.partner.util.MMKVUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {

    /** The launcher activity of the manifest, started as the host starts it. */
    private fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Checks that the manifest's launcher is SplashActivity before building it from the intent
        // the host would use.
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return open(SplashActivity::class.java, intent)
    }

    @Test
    fun firstLaunchAsksConsentThenOpensLogin() {
        val splash = launch()
        // The dialog may show only after the splash's own work, so the test waits for it rather
        // than checking at once.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        // The agree tap stores "1" under IS_FIRST, the same key the second test sets to skip the
        // dialog.
        assertEquals("1", MMKVUtil.decodeString("IS_FIRST", "-1"))
        assertEquals(PhoneLoginActivity::class.java.name, next(splash)!!.component!!.className)
    }

    @Test
    fun laterLaunchSkipsConsentAndShowsTheOpeningScreen() {
        MMKVUtil.encodeString("IS_FIRST", "1")
        val splash = launch()
        var started: android.content.Intent? = null
        // The splash starts its next screen only after the server's answer, so the test waits for
        // the started intent.
        waitFor { started = next(splash); started != null }
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertEquals(OpeningActivity::class.java.name, started!!.component!!.className)
        assertNotNull(started!!.getSerializableExtra("SCREEN") as ScreenEntity)
        // lastBody holds the JSON of the latest request to that path, here the screen query with
        // appType "1".
        assertEquals("1", backend.lastBody("api/openScreen/queryScreen")!!.get("appType").asString)

        // Shown just now: within the interval the next launch goes to the login screen.
        open(OpeningActivity::class.java, started)
        // A fresh splash built from the same launcher intent. Its started intent is read from this
        // new instance, not from the first one.
        val again = launch()
        var second: android.content.Intent? = null
        waitFor { second = next(again); second != null }
        assertEquals(PhoneLoginActivity::class.java.name, second!!.component!!.className)
    }
}
