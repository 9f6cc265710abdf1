/*
 * Handles the JS call that starts recording: it asks for the microphone permission first and hands
 * the raw call data and reply callback to the bridge only once permission is granted.
 */
package com.galdefen.android.browser

import android.Manifest
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.framework.views.CheckPermissionUtil
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import timber.log.Timber

internal class AudioStartHandler(private val bridge: AudioRecorderJsBridge , private val view: TodoBridgeWebView) : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        Timber.tag("录音JsBridge").i("js call [recorder.start],params:$data")
        CheckPermissionUtil.requestPermission(
            bridge.activity,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            "录音权限",
            "开启录音权限做跟读练习"
        ) {
            if (it) {
                bridge.startRecord(view,data, function!!)
            } else {
                ToastUtils.showShort("请开启录音权限")
                Timber.tag("录音JsBridge").w("没有录音权限")
            }
        }
    }
}
