package com.galdefen.android.browser

/**
 * A group of JS handlers that the browser registers on its page.
 */
interface JsBridge {
    fun register(webView: TodoBridgeWebView)

    fun unRegister()
}
