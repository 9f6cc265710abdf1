package com.galdefen.android.browser

import android.content.Context
import android.util.AttributeSet
import com.github.lzyzsd.jsbridge.BridgeWebView

/**
 * The browser's WebView: pages reach the handlers of the registered [JsBridge]s.
 */
class TodoBridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BridgeWebView(context, attrs)
