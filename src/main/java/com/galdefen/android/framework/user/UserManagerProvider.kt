/*
 * Top-level functions return UserManager.getInstance for a Context or a Fragment. The Fragment
 * form throws when the fragment has no context.
 */
package com.galdefen.android.framework.user

import android.content.Context
import androidx.fragment.app.Fragment

fun getUserManager(context: Context): UserManager = UserManager.getInstance(context)

fun getUserManager(fragment: Fragment): UserManager = UserManager.getInstance(fragment.requireContext())
