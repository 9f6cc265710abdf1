/*
 * Click handler for a permission prompt. When showPath is true it opens the system settings page;
 * otherwise it asks for the runtime permissions through AndPermission and passes the result to
 * listener. A denial is also saved in SPUtils preferences.
 */
package com.edu.todo.ielts.framework.views

import android.app.Activity
import android.view.View
import com.blankj.utilcode.util.SPUtils
import com.yanzhenjie.permission.AndPermission

/**
 * 用户授权监听
 */
internal class PermissionGrantClickListener(private val showPath: Boolean, private val context: Activity, private val permission: Array<out String>,
                                            private val listener: (Boolean) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (showPath) {
            // In this branch listener is never called by this class.
            CheckPermissionUtil.toSystemSettingPage(context)
        } else {
            AndPermission.with(context)
                    .runtime()
                    .permission(permission)
                    .onGranted {
                        listener(true)
                    }
                    .onDenied {
                        listener(false)
                        // The key joins the permission names with ", ", for example "DENIED_a, b",
                        // and is written after the listener has run.
                        SPUtils.getInstance().put("DENIED_" + permission.joinToString(), true)
                    }
                    .start()
        }
    }
}
