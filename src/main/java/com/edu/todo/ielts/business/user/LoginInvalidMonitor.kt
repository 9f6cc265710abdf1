/*
 * Keeps a headless fragment in each activity so that a forced-logout signal from the network
 * interceptor leads to a logout and a blocking re-login dialog. startMonitor adds the fragment to
 * the calling activity and registers the companion for lifecycle callbacks, so activities created
 * later get one in onActivityCreated. Each fragment observes the shared userLoginInvalid flag and
 * the login state; the dialog stays until its button is pressed, a login succeeds or the fragment
 * is destroyed.
 */
package com.edu.todo.ielts.business.user

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.framework.user.getUserManager
import timber.log.Timber

/**
 * 监听用户登录失效
 *
 *
 * 功能点:
 * 在需要监听的[AppCompatActivity]的[onCreate]方法中调用[startMonitor]即可
 */
class LoginInvalidMonitor : Fragment() {

    companion object : Application.ActivityLifecycleCallbacks {
        private const val LOG_TAG = "登录失效监听页面"
        private const val TAG = LOG_TAG
        fun startMonitor(activity: AppCompatActivity) {
            // A zero count means no request has passed through the interceptor yet, the only hint
            // available here that it is missing from the client.
            if (LoginInvalidMonitorInterceptor.validCount.get() == 0L) {
                Timber.tag(LOG_TAG).w("需要把${LoginInvalidMonitorInterceptor::class.simpleName}注册到OkHttp上,否则无法监听用户登录失效事件")
            }
            activity.supportFragmentManager.init()

            //之后创建的界面在onActivityCreated时也添加监听页面
            activity.application.unregisterActivityLifecycleCallbacks(this)
            activity.application.registerActivityLifecycleCallbacks(this)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if(activity is FragmentActivity) {
                activity.supportFragmentManager.init()
            }
        }

        private fun FragmentManager.init() {
            // The tag lookup keeps one monitor per FragmentManager; commitNow adds it at once, so
            // an immediate second call already finds it.
            if (findFragmentByTag(TAG) == null) {
                beginTransaction().add(LoginInvalidMonitor(), TAG).commitNow()
            }
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }

    private var remindDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LoginInvalidMonitorInterceptor.userLoginInvalid.removeObservers(this)

        //监听用户登录失效事件
        LoginInvalidMonitorInterceptor.userLoginInvalid.observe(this) {
            // The flag stays true until the dialog button resets it, so a monitor started later
            // gets the same value and shows the dialog too; the logout runs only while still
            // logged in.
            if (it) {
                if (getUserManager(this).isLogin) {
                    Timber.tag(LOG_TAG).i("用户登录失效，自动登出")
                    //登出并记录原因
                    getUserManager(this).loginOut(UserManager.LogOutReason.OTHER_DEVICE_LOGIN)
                }
                showLoginInvalidDialog()
            }
        }

        //用户本次登录成功,移除掉提示框
        getUserManager(this).getLoginStateLiveData2(true).observe(this) {
            if (it.isLogin) {
                remindDialog?.dismiss()
            }
        }
    }

    /**
     * 展示登录失效提示框
     */
    private fun showLoginInvalidDialog() {
        if (remindDialog != null && remindDialog!!.isShowing) {
            return
        }
        // Not cancelable, so only the button, a new login or onDestroy closes it; the button
        // clears the shared flag before opening login so other monitors stop reacting.
        remindDialog = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setMessage("登录失效,请重新登录")
            .setPositiveButton("重新登录") { _: DialogInterface?, _: Int ->
                LoginInvalidMonitorInterceptor.userLoginInvalid.value = false
                UserComponent.startLogin(requireContext())
            }.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Keeps the dialog from outliving its activity.
        remindDialog?.dismiss()
    }
}
