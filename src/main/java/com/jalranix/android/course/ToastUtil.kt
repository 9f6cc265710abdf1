/*
 * Shows short, centered toasts, reusing one Toast and only replacing its text on later calls.
 */
package com.jalranix.android.course

import android.os.Handler
import android.view.Gravity
import android.widget.Toast

import com.blankj.utilcode.util.Utils

object ToastUtil {
    var mToast: Toast? = null
    /**
     * Created when the object is first used, so it posts to the looper of that first calling
     * thread.
     */
    private val mHandler: Handler = Handler()
    private val cancelToast = Runnable {
        mToast?.cancel()
    }

    @Deprecated("")
    fun showCenter(text: String) {
        val app = Utils.getApp()

        // Cancels any pending auto-cancel. A new one is scheduled, 500 ms later, only when the
        // toast is first created.
        mHandler.removeCallbacks(cancelToast)
        if (mToast != null) {
            mToast!!.setText(text)
        } else {
            mToast = Toast.makeText(app, text, Toast.LENGTH_SHORT)
            mToast?.setGravity(Gravity.CENTER, 0, 0)
            mHandler.postDelayed(cancelToast, 500)
        }
        mToast!!.show()
    }
}
