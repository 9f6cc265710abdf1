/*
 * Tests the splash screen's privacy consent flow. withoutConsent prepares a start with no consent
 * recorded, so the splash shows the dialog. Agreeing stores the consent and moves on to login,
 * refusing finishes the app with no next screen, and a start that already has consent skips the
 * dialog.
 */
package com.galdefen.writing

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartUpTest : TestSupport() {

    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Only a dialog that is still showing counts, so a dismissed dialog reads as none.
     */
    private fun privacyDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun nextScreen(): String? {
        // The next screen is started after a delay; 1.5 s of looper time lets it start before the
        // intent is read, and null means nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return shadowOf(app()).nextStartedActivity?.component?.className
    }

    @Test
    fun firstStartAgreeingStoresConsentAndGoesOnToLogin() {
        withoutConsent()
        val splash = startSplash()
        val dialog = privacyDialog()!!
        assertEquals("温馨提示", dialog.findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.tvcontent).text.contains("《儿童隐私保护协议》"))

        dialog.findViewById<TextView>(R.id.confirmButton).performClick()

        assertTrue(PrivacyManager.agreed(splash))
        // Login is the screen that follows agreement.
        assertEquals("com.edu.todo.ielts.business.user.login.ShanYanActivity", nextScreen())
    }

    @Test
    fun refusingClosesTheApp() {
        withoutConsent()
        val splash = startSplash()
        privacyDialog()!!.findViewById<TextView>(R.id.cancelButton).performClick()

        assertTrue(splash.isFinishing)
        assertFalse(PrivacyManager.agreed(splash))
        assertNull(nextScreen())
    }

    /** The start TestSupport sets up is one that finds the consent. */
    @Test
    fun laterStartSkipsTheDialog() {
        startSplash()

        assertNull(privacyDialog())
        assertEquals("com.edu.todo.ielts.business.user.login.ShanYanActivity", nextScreen())
    }
}
