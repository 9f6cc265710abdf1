/*
 * Runs the app's launch screen: it shows a privacy consent dialog until consent is stored, then
 * after a one-second wait sends a logged-in user home, with a splash ad on top when one is
 * available, or opens login and stays beneath it. Control runs from onCreate into
 * showPrivacyDialog, then requestMissions and onObtainPermission, which posts gotoNextPage through
 * the handler. The loginListener is added only on the login path and is removed on its first event
 * or in onDestroy.
 */
package com.galdefen.writing

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.content.Context
import android.content.SharedPreferences
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.edu.todo.ielts.business.user.UserComponent
import com.galdefen.android.ad.AdManager
import com.galdefen.android.browser.BaseBrowserActivity
import com.galdefen.android.framework.user.User
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.framework.user.getUserManager
import com.galdefen.writing.home.HomeActivity

import timber.log.Timber

class SplashActivity : AppCompatActivity(R.layout.splash_activity) {

    private var permissionHintDialog: PermissionHintDialog? = null

    private lateinit var sp: SharedPreferences

    private val handler = Handler()

    /**
     * The splash stays under the login screen and closes on the first login or logout event. It
     * removes itself first, or at onDestroy, so later events do not reach a finished activity.
     */
    private val loginListener = object : UserManager.LoginListener {
        override fun onUserLogin(loginType: UserManager.LoginType, user: User) {
            done()
        }

        override fun onUserLogout(logOutReason: UserManager.LogOutReason, user: User) {
            done()
        }

        private fun done() {
            UserManager.getInstance(application).removeLoginListener(this)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
        sp = getSharedPreferences("sp", Context.MODE_PRIVATE)
        // When launched into a task that already has activities below it, the splash closes at
        // once so the running task is shown instead of restarting consent and login.
        if (!isTaskRoot) {
            finish()
            return
        }
        // This block is the consent confirm action, so App.onMainProcessCreate runs only after the
        // user agrees here; when consent is already stored, showPrivacyDialog goes straight to
        // requestMissions without calling it.
        showPrivacyDialog {
            // 第一次用户同意隐私协议，初始化第三方
            (application as App).onMainProcessCreate()
            requestMissions()
        }
    }

    /**
     * 显示隐私政策弹窗
     */
    private fun showPrivacyDialog(confirmClick: View.OnClickListener) {
        if (!PrivacyManager.agreed(this)) {
            PrivacyDialog(
                context = this,
                title = "温馨提示",
                fixContentHead = "",
                content = getFirstPrivacyContent(),
                bottomTip = "",
                confirmClick = confirmClick,
                cancelClick = View.OnClickListener { finish() }
            ).show()
        } else {
            requestMissions()
        }
    }

    private val LINK_COLOR = Color.parseColor("#0000FF")
    /**
     * Converted from 13sp to pixels once per activity instance; AbsoluteSizeSpan reads the int as
     * pixels.
     */
    private val dialogTextSize = ConvertUtils.sp2px(13f)
    /**
     * Builds the consent text with three bracketed titles, each given a colour span, a size span
     * and a click span that opens its document in BaseBrowserActivity; only the titles are
     * clickable, not the joining punctuation.
     */
    private fun getFirstPrivacyContent(): CharSequence {
        return buildSpannedString {
            append("感谢您下载并使用雅思写作，我们非常重视您的个人信息安全和隐私保护。\n")
            append("\n")
            append("为了更好的保障您的利益，请您认真阅读")
            inSpans(
                ForegroundColorSpan(LINK_COLOR),
                AbsoluteSizeSpan(dialogTextSize),
                clickSpan(
                    onClick = {
                        BaseBrowserActivity.start(it.context, "https://static.writing.example/image/jslib_base/html/service.html")
                    },
                )
            ) {
                append("《服务协议》")
            }
            append("、")
            inSpans(
                ForegroundColorSpan(LINK_COLOR),
                AbsoluteSizeSpan(dialogTextSize),
                clickSpan(
                    onClick = {
                        BaseBrowserActivity.start(it.context, "https://www.writing.example/ompScript/api_omp/app_document/get_doc?appname=writing_app&docname=privacy")
                    },
                )
            ) {
                append("《隐私协议》")
            }
            append("和")
            inSpans(
                ForegroundColorSpan(LINK_COLOR),
                AbsoluteSizeSpan(dialogTextSize),
                clickSpan(
                    onClick = {
                        BaseBrowserActivity.start(it.context, CHILD_PRIVACY_PROTOCOL_URL)
                    },
                )
            ) {
                append("《儿童隐私保护协议》")
            }
            append("的全部内容，如果您同意并接受全部条款，请点击下方\"同意\"按钮，开始使用我们的产品和服务。")
        }
    }

    /**
     * Overriding updateDrawState replaces ClickableSpan's default link paint, keeping LINK_COLOR
     * and dropping the underline; the clicked widget supplies the context for starting the
     * browser.
     */
    private fun clickSpan(onClick: (View) -> Unit): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick.invoke(widget)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = LINK_COLOR
                ds.isUnderlineText = false
            }
        }
    }

    private fun requestMissions() {
        onObtainPermission()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results for REQUEST_READ_PHONE_STATE_CODE continue the flow, and they continue it
        // whether or not the permission was granted, since grantResults is not read.
        if (requestCode == REQUEST_READ_PHONE_STATE_CODE) {
            onObtainPermission()
        }
    }

    /**
     * After 1000 ms it observes a LiveData that already holds true; because observe is
     * lifecycle-aware, gotoNextPage runs at once if the activity is started, waits until it
     * returns to the foreground if it is in the background, and never runs if it was destroyed
     * first.
     */
    private fun onObtainPermission() {
        if (permissionHintDialog != null) {
            permissionHintDialog!!.dismiss()
        }
        // 延迟1秒钟再跳转
        handler.postDelayed({ MutableLiveData(true).observe(this@SplashActivity) { gotoNextPage() } }, 1000)
    }

    private fun gotoNextPage() {
        val userManager = getUserManager(this)
        // When not logged in, the listener is added before login starts and the splash is left
        // open underneath.
        if (userManager.isLogin()) {
            val adIntent = AdManager.getSplashAdIntent(this)
            if (adIntent != null) {
                // Home goes first and the ad last, so the ad shows on top and closing it reveals
                // home.
                startActivities(arrayOf(HomeActivity.getIntent(this), adIntent))
            } else {
                HomeActivity.start(this)
            }
            finish()
            return
        }
        // 跳转登录
        UserManager.getInstance(this)
            .addLoginListener(loginListener)
        Timber.tag("初始化").d("启动闪验页面")
        UserComponent.startLogin(this, false)
    }

    /**
     * Back presses on the splash itself are ignored; it closes only through the finish calls in
     * this class.
     */
    override fun onBackPressed() {}

    override fun onDestroy() {
        // Also covers the splash ending without any login event, such as after declining consent,
        // so UserManager keeps no listener tied to this destroyed activity.
        UserManager.getInstance(application).removeLoginListener(loginListener)
        super.onDestroy()
    }

    companion object {

        private const val REQUEST_READ_PHONE_STATE_CODE = 100
        private const val TWO_DAYS_TO_MILLISECOND = 2 * 24 * 60 * 60 * 1000L

        private const val LAST_REQUEST_PERMISSION_TIME = "LAST_REQUEST_PERMISSION_TIME"
    }
}
