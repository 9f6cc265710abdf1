package com.galdefen.writing

import android.app.Dialog
import android.os.Looper
import android.widget.TextView
import com.galdefen.android.framework.user.UserManager
import com.galdefen.stub.server.BackendServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    @Before
    fun loggedOut() {
        // singletons outlive the application between tests: start each one as a new install
        UserManager.getInstance(RuntimeEnvironment.getApplication()).loginOut(UserManager.LogOutReason.BY_USER)
    }

    private fun startSplash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun privacyDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun nextScreen(): String? {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
    }

    @Test
    fun firstStartAgreeingStoresConsentAndGoesOnToLogin() {
        val splash = startSplash()
        val dialog = privacyDialog()!!
        assertEquals("温馨提示", dialog.findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertTrue(dialog.findViewById<TextView>(R.id.tvcontent).text.contains("《儿童隐私保护协议》"))

        dialog.findViewById<TextView>(R.id.confirmButton).performClick()

        assertTrue(PrivacyManager.agreed(splash))
        assertEquals("com.edu.todo.ielts.business.user.login.ShanYanActivity", nextScreen())
    }

    @Test
    fun refusingClosesTheApp() {
        val splash = startSplash()
        privacyDialog()!!.findViewById<TextView>(R.id.cancelButton).performClick()

        assertTrue(splash.isFinishing)
        assertFalse(PrivacyManager.agreed(splash))
        assertNull(nextScreen())
    }

    @Test
    fun laterStartSkipsTheDialog() {
        val app = RuntimeEnvironment.getApplication() as App
        PrivacyManager.markAsAgreed(app)
        app.onMainProcessCreate() // what App.onCreate does on a start that finds the consent
        startSplash()

        assertNull(privacyDialog())
        assertEquals("com.edu.todo.ielts.business.user.login.ShanYanActivity", nextScreen())
    }

    companion object {
        private lateinit var server: BackendServer

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            server = BackendServer.start()
            System.setProperty("app.host", server.baseUrl())
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() = server.stop()
    }
}
