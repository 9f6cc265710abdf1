/*
 * Wraps the SDK DocView, building it from a context with a fresh default Configuration, and
 * consumes every touch itself.
 */
package com.galdefen.lib.video.live

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.MotionEvent

import com.bokecc.sdk.mobile.live.widget.DocView

internal class BokeccDocView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DocView(context.createConfigurationContext(Configuration()), attrs, defStyleAttr) {
    // 禁止滚动
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning true without calling super marks each event handled, so the DocView's own
        // touch handling never runs.
        return true
    }
}
