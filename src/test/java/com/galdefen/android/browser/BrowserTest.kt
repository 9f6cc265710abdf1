/*
 * Opens the in-app browser from the splash's privacy link, from a web jump link, and on a local
 * page served by the stub backend, then plays the page side of the JavaScript bridge. A call sends
 * a handler name, JSON data and a callback id through the bridge's registered interface. The
 * native answer is read back as the last script evaluated on the web view. On top of this, the
 * tests drive the keyboard panel, the recorder's permission flow and the share popup, checking
 * both the screen and what the stub backend or content resolver received.
 */
package com.galdefen.android.browser

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galdefen.android.framework.link.AppActionHandler
import com.galdefen.android.keyboard.QwertInputMethod
import com.galdefen.writing.SplashActivity
import com.galdefen.writing.TestSupport
import com.github.lzyzsd.jsbridge.BridgeWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowserTest : TestSupport() {

    /**
     * Runs main-looper tasks due within ms of the paused clock; with 0 it only runs what is
     * already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * nextStartedActivity removes the intent it returns, so each call yields the next one started.
     */
    private fun nextStarted(): Intent = shadowOf(app()).nextStartedActivity

    /**
     * Builds whichever browser class the intent names, so each kind of browser screen opens the
     * same way.
     */
    private fun open(intent: Intent): BaseBrowserActivity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<BaseBrowserActivity>, intent)
            .setup().get()

    private val BaseBrowserActivity.web get() = findViewById<TodoBridgeWebView>(R.id.browser_web_view)

    /** What the page's script does: WebViewJavascriptBridge.callHandler(name, data, callback). */
    private fun BaseBrowserActivity.callHandler(name: String, data: String, callbackId: String) {
        (shadowOf(web).getJavascriptInterface(BridgeWebView.INTERFACE_NAME) as BridgeWebView.NativeBridge)
            .send(name, data, callbackId)
        // Lets the handler's posted work run before the caller checks the result.
        idle()
    }

    private fun BaseBrowserActivity.lastCallback(): String? {
        // Running pending work first lets a posted response reach the web view before it is read.
        idle()
        return shadowOf(web).lastEvaluatedJavascript
    }

    /**
     * A local page from the stub backend; the bridge tests below rely on bridges being available
     * on it.
     */
    private fun bridgePage(): BaseBrowserActivity {
        val intent = Intent(app(), BrowserActivity::class.java)
            .putExtra(BaseBrowserActivity.EXTRA_URL, server.baseUrl() + "practice.html")
        return open(intent)
    }

    /**
     * Taps the key whose label matches text on the keyboard view; the !! fails the test if no such
     * key exists.
     */
    private fun Activity.key(text: String) =
        findByText(findViewById<QwertInputMethod>(R.id.qwert_input_method), text)!!.performClick()

    /**
     * The text is placed into the JSON as is, so it must not contain quotes or backslashes.
     */
    private fun BaseBrowserActivity.openKeyboard(text: String) =
        callHandler("input", """{"data":{"text":"$text"}}""", "cb_input")

    /**
     * The title is pushed through the chrome client as a loaded page would report it; then back
     * must close the screen.
     */
    private fun checkTitleAndBack(browser: BaseBrowserActivity, url: String) {
        assertEquals(url, shadowOf(browser.web).lastLoadedUrl)
        shadowOf(browser.web).webChromeClient.onReceivedTitle(browser.web, "隐私协议")
        assertEquals("隐私协议", browser.findViewById<TextView>(R.id.browser_title).text.toString())
        browser.findViewById<TextView>(R.id.browser_back).performClick()
        assertTrue(browser.isFinishing)
    }

    /** A first start: the splash's privacy dialog links to the policy; a web jumpPath opens its page. */
    @Test
    fun privacyLinkAndWebJumpPathOpenTheBrowser() {
        // Clears the stored consent so the splash shows its privacy dialog.
        withoutConsent()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(com.galdefen.writing.R.id.tvcontent)
        val text = content.text as Spanned
        // Picks, among the dialog's links, the clickable span covering exactly 《隐私协议》.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == "《隐私协议》" }
        link.onClick(content)
        checkTitleAndBack(open(nextStarted()),
            "https://www.writing.example/ompScript/api_omp/app_document/get_doc?appname=writing_app&docname=privacy")

        val page = "https://www.writing.example/activity/summer.html"
        // The page address is percent-encoded so it travels whole as the url query value.
        assertTrue(AppActionHandler.handleInnerAction(splash, Uri.parse("todoenapp://open/web?url=" + Uri.encode(page))))
        val outside = open(nextStarted())
        // The panel check that follows relies on this input call having no effect.
        outside.openKeyboard("") // a page outside the app's domains gets no bridges
        assertNull(outside.findViewById(R.id.browser_input_method_panel))
        checkTitleAndBack(outside, page)
    }

    @Test
    fun inputBridgeShowsTheKeyboardAndSendsTheText() {
        val browser = bridgePage()
        browser.openKeyboard("ab")
        assertNotNull(browser.findViewById(R.id.browser_input_method_panel))
        browser.key("c")
        browser.key("d")
        // Delete removes the last typed letter: ab plus c plus d, minus d, leaves abc.
        browser.key(QwertInputMethod.KEY_DELETE)
        browser.findViewById<TextView>(R.id.input_complete).performClick()
        assertEquals("""WebViewJavascriptBridge._handleResponse("cb_input","abc")""", browser.lastCallback())
        // Advances the clock 500 ms before checking that the panel has been removed.
        idle(500)
        assertNull(browser.findViewById(R.id.browser_input_method_panel))

        browser.openKeyboard("")
        browser.key("x")
        // Closing by a tap outside answers with an empty string, dropping the typed x.
        browser.findViewById<View>(R.id.touch_outside).performClick()
        idle(500)
        assertEquals("""WebViewJavascriptBridge._handleResponse("cb_input","")""", browser.lastCallback())
        assertNull(browser.findViewById(R.id.browser_input_method_panel))
    }

    @Test
    fun keyboardPanelInputRules() {
        val browser = bridgePage()
        // Caret trace: ac with the caret at 2; left moves it to 1; b gives abc at 2; shifted D
        // gives abDc at 3; space gives abD c at 4; right moves to 5; delete removes c, leaving abD
        // with a trailing space at 4; five lefts stop at 0 although four suffice; delete there
        // does nothing; enter sends the text.
        browser.openKeyboard("ac")
        browser.findViewById<View>(R.id.input_left).performClick()
        browser.key("b") // inserted at the caret
        browser.key(QwertInputMethod.KEY_SHIFT)
        browser.key("D") // shift gives capitals
        browser.key(QwertInputMethod.KEY_SPACE)
        browser.findViewById<View>(R.id.input_right).performClick()
        browser.key(QwertInputMethod.KEY_DELETE) // deletes before the caret
        repeat(5) { browser.findViewById<View>(R.id.input_left).performClick() }
        browser.key(QwertInputMethod.KEY_DELETE) // nothing before the caret
        browser.key(QwertInputMethod.KEY_ENTER) // enter completes
        assertEquals("""WebViewJavascriptBridge._handleResponse("cb_input","abD ")""", browser.lastCallback())
    }

    /**
     * Starts the recorder through the bridge, accepts the rationale dialog, and answers the
     * permission request with a grant or a denial.
     */
    private fun startRecorder(grant: Boolean): BaseBrowserActivity {
        val browser = bridgePage()
        browser.callHandler("recorder.start", "{}", "cb_rec")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("开启录音权限做跟读练习", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val request = shadowOf(browser).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.RECORD_AUDIO))
        // The grant is also set on the application, so later permission checks agree with the
        // result delivered below.
        if (grant) shadowOf(browser.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Robolectric does not answer permission requests itself, so the result is delivered to
        // the fragment tagged AndPermission that made the request.
        browser.supportFragmentManager.findFragmentByTag("AndPermission")!!.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED)
        )
        idle()
        return browser
    }

    @Test
    fun recorderStartAsksForTheMicrophone() {
        val granted = startRecorder(grant = true)
        // The callback's data is a quoted string, so the state appears with escaped quotes.
        assertTrue(granted.lastCallback()!!.contains("""\"state\":\"start\""""))
        granted.callHandler("recorder.stop", "{}", "cb_stop")
        assertTrue(granted.lastCallback()!!.contains("""\"state\":\"stop\""""))

        // Revokes the earlier grant so the second request really ends in a denial.
        shadowOf(granted.application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        startRecorder(grant = false)
        idle()
        assertEquals("请开启录音权限", latestToast())
    }

    @Test
    fun shareBridgeSavesToTheAlbumAndShares() {
        val browser = bridgePage()
        // A real 8×8 PNG, so the image decoded from the data URL is valid.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Each call sends the image as a base64 data URL inside data.image, opening the popup
        // again.
        val share = { browser.callHandler("share", JSONObject().put("data", JSONObject()
            .put("image", "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))).toString(), "cb_share") }
        share()
        // Two levels up from the download button is the popup's root, where all four labels are
        // looked for.
        val popup = browser.findViewById<View>(R.id.download).parent.parent as View
        listOf("保存到相册", "微信", "朋友圈", "取消").forEach { label -> assertNotNull(findByText(popup, label)) }
        browser.findViewById<View>(R.id.download).performClick()
        // Tapping save closes the popup before the save itself is observed.
        assertNull(browser.findViewById(R.id.download))
        // The insert has not happened by the time the click returns, so the test waits for it.
        waitUntil { shadowOf(browser.contentResolver).insertStatements.isNotEmpty() }
        // single also checks that exactly one image was inserted.
        val saved = shadowOf(browser.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertTrue(saved.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".png"))

        share()
        browser.findViewById<View>(R.id.wechat).performClick()
        // The stub backend records the share call; exactly one record is expected.
        waitUntil { server.state("ShareApi").has("records") }
        assertEquals(1, server.state("ShareApi").getAsJsonArray("records").size())
    }

}
