package com.galdefen.android.framework.link

import android.app.Activity
import android.net.Uri

/**
 * A handler [AppActionHandler] asks before its own routing (e.g. WeChat mini programs).
 */
interface ActionHandler {
    /** True when this handler took the link. */
    fun handleInnerAction(activity: Activity, uri: Uri): Boolean
}
