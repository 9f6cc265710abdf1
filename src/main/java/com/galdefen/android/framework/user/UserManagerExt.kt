/*
 * Extension shortcuts that return the shared UserManager instance from any Context or from an
 * AndroidViewModel's application.
 */
package com.galdefen.android.framework.user

import android.content.Context
import androidx.lifecycle.AndroidViewModel

fun Context.getUserManager(): UserManager = UserManager.getInstance(this)

fun AndroidViewModel.getUserManager(): UserManager = UserManager.getInstance(getApplication())
