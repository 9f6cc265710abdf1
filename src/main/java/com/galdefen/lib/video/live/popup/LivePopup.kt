/*
 * Builds its own card view: a vertical LinearLayout whose child 0 is the message TextView. The
 * children after it are buttons that subclasses add and clear. The popup is not focusable, and
 * show centres it over the anchor's window.
 */
package com.galdefen.lib.video.live.popup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A centred card of the live room: a message line and buttons.
 */
open class LivePopup(protected val context: Context) : PopupWindow(
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
) {
    private val box = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)
        // Padding is given in raw pixels, not dp.
        setPadding(48, 36, 48, 36)
    }
    protected val message = TextView(context).apply { setTextColor(Color.BLACK) }.also { box.addView(it) }

    init {
        contentView = box
        isFocusable = false
    }

    protected fun clearButtons() {
        // Removes from index 1 onward so the message at child 0 stays. With only the message
        // present it does nothing.
        while (box.childCount > 1) box.removeViewAt(1)
    }

    protected fun addButton(text: String, onClick: () -> Unit): Button =
        Button(context).apply { this.text = text; setOnClickListener { onClick() } }.also { box.addView(it) }

    open fun show(anchor: View) {
        // The isShowing check makes repeated calls a no-op instead of showing the popup again.
        if (!isShowing) showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }
}
