/*
 * Shows a privacy consent dialog with a title, an optional fixed head, the main content and an
 * optional protocol line, each able to hold clickable spans. Agreeing dismisses the dialog,
 * records consent through PrivacyManager and then calls confirmClick. Cancelling only dismisses
 * and calls cancelClick, recording nothing.
 */
package com.galdefen.writing

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import timber.log.Timber

/**
 * |----------------------------------|
 * |                                  |
 * |            dialog title          |
 * |                                  |
 * |----------------------------------|
 * |                                  |
 * |    dialog content information    |
 * |                                  |
 * |----------------------------------|
 * | protocol line    | cancel | ok   |
 * |----------------------------------|
 */
class PrivacyDialog(
    context: Context,
    private val title: String,
    private val fixContentHead: CharSequence,
    private val content: CharSequence,
    private val bottomTip: CharSequence,
    private val confirmClick: View.OnClickListener?,
    private val cancelClick: View.OnClickListener?
) : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.app_privacy_dialog)
        // Back presses and outside touches cannot close it, so the user has to press one of the
        // two buttons.
        setCancelable(false)
        // A transparent window background lets the layout draw its own background.
        window?.setBackgroundDrawable(ColorDrawable(0))

        // dialog title
        findViewById<TextView>(R.id.dialogTitle).text = title

        // fix content head prefix
        if (fixContentHead.isNotEmpty()) {
            // The head is shown only for non-empty text; otherwise the view keeps the visibility
            // set in the layout.
            findViewById<TextView>(R.id.contentFixHead).apply {
                visibility = View.VISIBLE
                movementMethod = LinkMovementMethod.getInstance()
                text = fixContentHead
            }
        }
        // content info
        findViewById<TextView>(R.id.tvcontent).apply {
            // LinkMovementMethod is what lets ClickableSpans inside the text react to taps.
            movementMethod = LinkMovementMethod.getInstance()
            text = content
        }
        // 用户协议
        findViewById<TextView>(R.id.protocolLine).run {
            // An empty bottomTip makes the line GONE, so it takes no space.
            visibility = if (bottomTip.isNotEmpty()) View.VISIBLE else View.GONE
            movementMethod = LinkMovementMethod.getInstance()
            text = bottomTip
        }

        // 同意点击事件
        findViewById<TextView>(R.id.confirmButton).setOnClickListener {

            Timber.tag("隐私权限对话框").i("用户点击同意")
            dismiss()
            // Consent is marked after dismiss but before confirmClick runs.
            PrivacyManager.markAsAgreed(context)
            confirmClick?.onClick(it)
        }

        // 取消点击事件
        findViewById<TextView>(R.id.cancelButton).setOnClickListener {
            dismiss()
            // cancelClick may be null, and then cancelling only closes the dialog.
            cancelClick?.onClick(it)
        }
    }
}
