/*
 * A second consent prompt showing the protocol line and two buttons. Confirm runs onConfirm and
 * then dismisses. Refuse dismisses and finishes the Activity that the button's context resolves
 * to.
 */
package com.galdefen.writing

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.galdefen.android.framework.util.ContextUtil
import timber.log.Timber

class PrivacyDoubleCheckDialog(
    context: Context,
    private val onConfirm: () -> Unit
) : AppCompatDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 隐私协议是强制的, 不允许用户手动点击外围取消, 只能主动选择 [同意] [拒绝使用]
        setCancelable(false)

        setContentView(R.layout.app_privacy_double_check_dialog)
        window?.setBackgroundDrawable(ColorDrawable(0))
        // findViewById may return null here, and a view missing from the layout is skipped.
        findViewById<TextView>(R.id.protocol_line)?.configProtocolLine()

        findViewById<TextView>(R.id.confirm_button)?.apply {
            setOnClickListener {
                // onConfirm runs before dismiss, and this dialog records no consent itself.
                onConfirm()
                dismiss()
            }
        }
        findViewById<TextView>(R.id.cancel_button)?.apply {
            setOnClickListener {
                Timber.tag("隐私权限对话框").i("用户点击拒绝")
                // Refusing closes the page behind the dialog; if the context does not resolve to
                // an Activity, only the dialog closes.
                dismiss()
                // 关闭页面
                ContextUtil.toActivity(it.context)?.finish()
            }
        }
    }
}
