/*
 * Turns matching app links into a WeChat mini program launch and returns false for any other link
 * so it is left unhandled.
 */
package com.galdefen.android.wechatwrapper

import android.app.Activity
import android.net.Uri
import com.galdefen.android.framework.link.ActionHandler

/**
 * Opens WeChat mini programs from app links: `todoenapp://open/wechat/miniprogram?id=<id>&path=<path>`.
 */
class MiniProgramActionHandler : ActionHandler {

    override fun handleInnerAction(activity: Activity, uri: Uri): Boolean {
        // The host is not checked. The path is compared with trailing slashes removed, so
        // /wechat/miniprogram/ also matches.
        if (uri.scheme != "todoenapp" || uri.path?.trimEnd('/') != "/wechat/miniprogram") {
            return false
        }
        // A link without id returns false. A missing path opens the program with an empty path.
        val id = uri.getQueryParameter("id") ?: return false
        WxHelper.startWxMiniProgram2(activity, id, uri.getQueryParameter("path") ?: "")
        return true
    }
}
