/*
 * Context helpers: one puts plain text on the system clipboard, the other launches WeChat by its
 * package name.
 */
package com.galdefen.android.framework.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.blankj.utilcode.util.ToastUtils

fun Context.copyToClipboard(text: String) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The null label means the clip carries only the text, and it replaces the current primary
    // clip.
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
}

/** Opens WeChat; a toast tells the user when it is not installed. */
fun Context.startWeChat() {
    val intent = packageManager.getLaunchIntentForPackage("com.tencent.mm")
    if (intent == null) {
        ToastUtils.showShort("您的设备未安装微信，请安装微信后重试")
        return
    }
    // NEW_TASK lets this start from a non-activity context such as the application.
    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
