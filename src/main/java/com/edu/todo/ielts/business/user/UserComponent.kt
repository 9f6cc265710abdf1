/*
 * Entry point for the user module: init must run once on the main thread, setting up the one-click
 * login config and scheduling one profile refresh. Both start functions check the init flag and
 * the main thread before opening their screen, and throw when init has not run.
 */
package com.edu.todo.ielts.business.user

import android.app.Application
import android.content.Context
import android.content.Intent
import com.edu.todo.ielts.business.user.login.ResetPasswordType
import com.edu.todo.ielts.business.user.login.RetrievalPasswordActivity
import com.edu.todo.ielts.business.user.login.ShanYanActivity
import com.edu.todo.ielts.business.user.login.ShanyanConfigUtil
import com.galdefen.android.framework.util.AppExecutors
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

object UserComponent {

    /**
     * Public document links for callers; nothing in this object reads them.
     */
    const val PRIVACY_PROTOCOL =
        "https://www.company.example/ompScript/api_omp/app_document/get_doc?appname=app_writing&docname=privacy"
    const val CHILD_PRIVACY =
        "https://www.company.example/ompScript/api_omp/app_document/get_doc?appname=app_writing&docname=child_privacy"
    const val SERVICE_PROTOCOL =
        "https://static.company.example/image/jslib_base/html/service.html"

    @JvmOverloads
    fun startLogin(context: Context, showLoading: Boolean = true) {
        // require throws IllegalArgumentException with this message when init has not run.
        require(inited.get()) { "请先初始化" }
        AppExecutors.checkMainThread()
        ShanYanActivity.start(context, showLoading)
    }

    fun startResetPassword(context: Context) {
        require(inited.get()) { "请先初始化" }
        AppExecutors.checkMainThread()
        val intent = Intent(context, RetrievalPasswordActivity::class.java)
        // These extras have the retrieval screen open in reset mode with this title.
        intent.putExtra("type", ResetPasswordType.RESET_PASSWORD.type)
        intent.putExtra("title", "重置密码")
        context.startActivity(intent)
    }

    private val inited = AtomicBoolean(false)
    fun init(app: Application, shanYanAppId: String, shanYanAppKey: String) {
        AppExecutors.checkMainThread()
        // Only the first call does the setup; later calls return without effect.
        if (inited.compareAndSet(false, true)) {
            Timber.tag("初始化").d(this::class.java.simpleName)
            ShanyanConfigUtil.init(app, shanYanAppId, shanYanAppKey)
            // Refreshes a logged-in user's name, avatar and VIP state once per start, off the main thread.
            Schedulers.io().scheduleDirect(UpdateUserTask(app))
        }
    }
}
