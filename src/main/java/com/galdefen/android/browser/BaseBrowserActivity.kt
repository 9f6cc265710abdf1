/*
 * Shows the URL from its intent in a bridge WebView under a title bar. onCreate enables JavaScript
 * and DOM storage, and page titles replace the title from the intent. When isJsBridgePage allows
 * it, onCreate also registers every bridge and a "share" handler, and pads the page by the input
 * bridge's keyboard height. Back walks the page history unless a dispatcher callback is enabled.
 * onDestroy unregisters the bridges before destroying the WebView, and start builds the launching
 * intent.
 */
package com.galdefen.android.browser

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.webkit.WebChromeClient
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galdefen.android.share.Share
import com.github.lzyzsd.jsbridge.BridgeHandler
import org.json.JSONObject

/**
 * The in-app browser: a title bar with back, and the page of the given URL in a
 * [TodoBridgeWebView] with the JS bridges (English keyboard "input", "recorder.*", "share").
 */
open class BaseBrowserActivity : AppCompatActivity() {

    protected lateinit var webView: TodoBridgeWebView
    /**
     * Held apart from the list because onCreate observes its keyBoardHeight.
     */
    private val inputMethodJsBridge = InputMethodJsBridge(this)
    /**
     * Built with the activity at construction. Registered only on bridge pages, but all of them
     * are unregistered in onDestroy.
     */
    private val jsBridges = listOf(inputMethodJsBridge, AudioRecorderJsBridge(this))

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.browser_activity)
        val titleView = findViewById<TextView>(R.id.browser_title)
        findViewById<TextView>(R.id.browser_back).setOnClickListener { onBackPressed() }
        webView = findViewById(R.id.browser_web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String?) {
                // Null or empty page titles are ignored, so the intent's title stays.
                if (!title.isNullOrEmpty()) {
                    titleView.text = title
                }
            }
        }
        // start puts no title extra, so the title starts empty until the page reports one.
        titleView.text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        if (isJsBridgePage(url)) {
            jsBridges.forEach { it.register(webView) }
            // The handler never calls back, so the page gets no answer to "share".
            webView.registerHandler("share", BridgeHandler { data, _ -> showSharePopup(data) })
            // The page shrinks above the English keyboard panel while it shows
            val page = webView.parent as View
            inputMethodJsBridge.keyBoardHeight.observe(this) { page.setPadding(0, 0, 0, it) }
        }
        webView.loadUrl(url)
    }

    /** Whether the page of [url] gets the JS bridges. */
    protected open fun isJsBridgePage(url: String): Boolean {
        // Subclasses override this to keep the bridges and share handler off chosen pages; by
        // default every page gets them.
        return true
    }

    /** A page hands over an image (base64, a data URL too) to save or share: {"data":{"image":".."}} */
    private fun showSharePopup(data: String?) {
        // Missing "data" or "image" gives an empty string, which decodes to no bytes, so
        // decodeByteArray returns null and no popup shows.
        val image = JSONObject(data ?: "{}").optJSONObject("data")?.optString("image").orEmpty()
        // Drops a data URL prefix such as "data:image/png;base64,". A plain base64 string has no
        // comma and is kept whole, because substringAfter returns the input when the delimiter is
        // missing.
        val bytes = Base64.decode(image.substringAfter(','), Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return
        // Read at share time, so it is the page's reported title when there is one.
        val title = findViewById<TextView>(R.id.browser_title).text.toString()
        BrowserSharePopup(this).apply {
            sharePopupListener = object : BrowserSharePopup.SharePopupListener {
                override fun onDownClick() = Share.saveImage(this@BaseBrowserActivity, bitmap, title)
                override fun onWechatClick() = Share.shareImage(this@BaseBrowserActivity, 1, bitmap, title)
                override fun onWechatFriendClick() = Share.shareImage(this@BaseBrowserActivity, 2, bitmap, title)
            }
        }.show()
    }

    override fun onBackPressed() {
        // An open keyboard panel (its back callback) closes before the page goes back
        if (!onBackPressedDispatcher.hasEnabledCallbacks() && webView.canGoBack()) {
            webView.goBack()
        } else {
            // Without page history this leaves the screen.
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Unregistering first stops a running recording before the WebView goes away.
        jsBridges.forEach { it.unRegister() }
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"

        @JvmStatic
        fun start(context: Context, url: String) {
            start(context, url, BaseBrowserActivity::class.java)
        }

        /**
         * Lets a subclass screen be started with the same intent.
         */
        internal fun start(context: Context, url: String, screen: Class<out BaseBrowserActivity>) {
            val intent = Intent(context, screen).putExtra(EXTRA_URL, url)
            if (context !is android.app.Activity) {
                // A non-activity context needs a new task, or startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
