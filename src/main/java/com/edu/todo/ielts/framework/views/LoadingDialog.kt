/*
 * A dialog with no title and a transparent window that shows a loading message from its own layout
 * and cannot be cancelled. The message lives in mMessage: setMessage updates the TextView right
 * away once onCreate has bound it, and otherwise onCreate applies it later. show and dismiss catch
 * the exceptions thrown when the owning window is gone and log them instead.
 */
package com.edu.todo.ielts.framework.views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.widget.TextView
import com.edu.todo.ielts.framework.R

/**
 * 默认不可取消(Dialog不会触发CancelListener)
 */
class LoadingDialog @JvmOverloads constructor(context: Context, message: String = context.getString(R.string.state_frame_layout_loading_msg),
                    cancelListener: DialogInterface.OnCancelListener? = null)
    : Dialog(context, false, cancelListener) {

    private var mTextView: TextView? = null
    /**
     * Starts as the constructor message, which defaults to a string resource.
     */
    private var mMessage: CharSequence? = message

    fun setMessage(message: CharSequence) {
        this.mMessage = message
        // Before onCreate mTextView is null, so the message is only stored here.
        mTextView?.text = mMessage
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Log.d(TAG, "activity已经关闭了，你才想起来关闭dialog")
        }
    }

    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d(TAG, "activity已经关闭了，你为什么要弹dialog？")
        }
    }

    companion object {
        private var TAG = "LoadingDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With cancelling off, the back key and outside touches do not close the dialog, so the
        // cancel listener passed to Dialog is not triggered by them.
        setCancelable(false)
        // A transparent window background means only the layout's own drawing is visible.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.app_loading_dialog)
        mTextView = findViewById(R.id.tv_loading_message)
        mTextView!!.isSelected = true
        if (mMessage != null) {
            mTextView!!.text = mMessage
        }
    }
}
