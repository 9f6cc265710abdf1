/*
 * Click handler that reports a cancelled permission request by passing false to the callback.
 */
package com.edu.todo.ielts.framework.views

import android.view.View

/**
 * 用户取消操作
 */
internal class PermissionCancelClickListener(private val listener: (Boolean) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener(false)
    }
}
