/*
 * Gates a runtime permission request behind an explanatory dialog. If every permission is already
 * granted, the listener gets true at once and no dialog appears. Otherwise a stored flag chooses
 * the positive button's label. After show(), both buttons are rewired so that each dismisses the
 * dialog before handing off to PermissionGrantClickListener or PermissionCancelClickListener.
 * toSystemSettingPage opens this app's system details page.
 */
package com.edu.todo.ielts.framework.views

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SPUtils

/**
 * Asks the system for runtime permissions after telling the user why; once the user has denied
 * them, the button leads to the app's system settings page instead.
 */
object CheckPermissionUtil {

    @JvmStatic
    fun requestPermission(
        activity: Activity,
        permissions: Array<String>,
        title: String,
        description: String,
        listener: (Boolean) -> Unit
    ) {
        // Every permission must be granted; one missing permission leads to the dialog.
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            listener(true)
            return
        }
        // The key depends on the order of the array. Example: ["A","B"] reads "DENIED_A, B", which
        // differs from the key for ["B","A"]. A missing entry reads as false.
        val deniedBefore = SPUtils.getInstance().getBoolean("DENIED_" + permissions.joinToString(), false)
        // Not cancelable, so the dialog closes only through its buttons. Both are created with
        // null listeners and replaced below.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(description)
            .setNegativeButton("取消", null)
            .setPositiveButton(if (deniedBefore) "去设置" else "允许", null)
            .setCancelable(false)
            .show()
        val grant = PermissionGrantClickListener(deniedBefore, activity, permissions, listener)
        val cancel = PermissionCancelClickListener(listener)
        // getButton returns the buttons only after show(). Setting the click listener here keeps
        // the dismiss call within this code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { dialog.dismiss(); grant.onClick(it) }
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { dialog.dismiss(); cancel.onClick(it) }
    }

    @JvmStatic
    fun toSystemSettingPage(activity: Activity) {
        // Opens the system details page for this package, where the user can grant the permissions
        // by hand.
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }
}
