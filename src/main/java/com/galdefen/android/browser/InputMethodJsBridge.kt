/*
 * Lets a web page open a native text input panel. The "input" handler parses the call, shows one
 * InputMethodPanel at a time and replies with the typed text, or an empty string on cancel. The
 * panel reports the keyboard height through keyBoardHeight, which drops back to 0 when the panel
 * leaves the window. unRegister removes any open panel from its parent.
 */
package com.galdefen.android.browser

import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import org.json.JSONObject
import timber.log.Timber

@Keep
class InputMethodJsBridge(private val activity: AppCompatActivity) : JsBridge {

    companion object {
        private const val LOG_TAG = "浏览器"
    }

    private val keyboardHeight = MutableLiveData(0)
    val keyBoardHeight: LiveData<Int> get() = keyboardHeight

    /**
     * This is looked up by id on each access, so it shows whether a panel is in the activity's
     * view tree right now.
     */
    private val panelView get() = activity.findViewById<View>(R.id.browser_input_method_panel)

    override fun register(webView: TodoBridgeWebView) {
        webView.registerHandler("input", object : BridgeHandler {
            override fun handler(data: String?, function: CallBackFunction?) {
                Timber.tag(LOG_TAG).d("js call [input]:$data")
                try {
                    val jsonObject = JSONObject(data)
                    // Expects {"data":{"text":...}}. With no "data" object the panel opens with
                    // null text, and bad JSON is only logged, with no reply.
                    val str = jsonObject.optJSONObject("data")?.optString("text")
                    showInputMethod(activity, str, function!!)
                } catch (e: Exception) {
                    Timber.tag(LOG_TAG).e(e, "input: json parse fail")
                }

            }
        })
    }

    private fun showInputMethod(activity: AppCompatActivity, str: String?, callBackFunction: CallBackFunction) {
        // A second input call while a panel is open returns at once and never replies.
        if (panelView != null) {
            Timber.tag(LOG_TAG).w("inputPanel exists")
            return
        }
        InputMethodPanel(activity,
            { text -> callBackFunction.onCallBack(text) },
            { callBackFunction.onCallBack("") },
        {
            keyboardHeight.value = it
        }).apply {
            id = R.id.browser_input_method_panel
            show(str)
            // Reset the keyboard height once the panel leaves the window
            if (!ViewCompat.isAttachedToWindow(this)) {
                keyboardHeight.value = 0
            } else {
                addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        keyboardHeight.value = 0
                        v.removeOnAttachStateChangeListener(this)
                    }
                })
            }
        }
    }

    override fun unRegister() {
        panelView?.let { panel ->
            (panel.parent as ViewGroup).removeView(panel)
        }
    }
}
