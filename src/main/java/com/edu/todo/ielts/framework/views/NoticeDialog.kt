/*
 * Builds a simple dialog in code rather than from a layout. The title, message, button texts and
 * actions are stored first, through the constructor and the chainable setters. onCreate builds the
 * views from whatever is stored at that time. Empty title or message strings produce no view, and
 * an unset button produces no button. Each button dismisses the dialog and then runs its optional
 * action.
 */
package com.edu.todo.ielts.framework.views

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A small dialog with a title, a message and up to two buttons; each button closes it after its
 * action.
 */
class NoticeDialog @JvmOverloads constructor(
    context: Context,
    private val title: String = "",
    private val message: String = ""
) : Dialog(context) {

    /**
     * Read only in onCreate, which runs when the dialog is first created. Set buttons before
     * show() for them to appear.
     */
    private var positiveText: String? = null
    private var positiveAction: (() -> Unit)? = null
    private var negativeText: String? = null
    private var negativeAction: (() -> Unit)? = null

    /**
     * Returns the same dialog so calls can be chained before show().
     */
    fun setPositiveButton(text: String, action: () -> Unit): NoticeDialog {
        positiveText = text
        positiveAction = action
        return this
    }

    /**
     * The action is optional: a null action leaves a button that only closes the dialog.
     */
    fun setNegativeButton(text: String, action: (() -> Unit)? = null): NoticeDialog {
        negativeText = text
        negativeAction = action
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView, which onCreate calls below, or the window keeps its
        // title area.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // 20dp in pixels; the bottom edge and the gap above the message use half of it.
        val pad = (20 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad / 2)
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        if (title.isNotEmpty()) {
            root.addView(TextView(context).apply {
                text = title
                textSize = 17f
                setTextColor(0xFF222222.toInt())
                gravity = Gravity.CENTER
            })
        }
        if (message.isNotEmpty()) {
            root.addView(TextView(context).apply {
                text = message
                textSize = 15f
                setTextColor(0xFF555555.toInt())
                gravity = Gravity.CENTER
                setPadding(0, pad / 2, 0, 0)
            })
        }
        // Right-aligns the buttons. Negative is added first, so it sits to the left of positive.
        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        negativeText?.let { buttons.addView(button(it, negativeAction)) }
        positiveText?.let { buttons.addView(button(it, positiveAction)) }
        root.addView(buttons)
        setContentView(root)
    }

    /**
     * Dismisses before invoking, so an action that opens another dialog or screen runs after this
     * one closes.
     */
    private fun button(text: String, action: (() -> Unit)?): View = Button(context).apply {
        this.text = text
        setOnClickListener {
            dismiss()
            action?.invoke()
        }
    }
}
