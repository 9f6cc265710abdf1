/*
 * Runs one-key login through OneKeyLoginManager and falls back to LoginActivity when it fails.
 * onCreate may show a loading dialog, then applies the auth theme and opens the SDK's auth page.
 * Two callbacks follow: one reports whether the page opened, and one reports the phone
 * verification. Only code 1000 counts as success in each. A successful verification result is
 * parsed as JSON and sent through loginWithAuth, whose outcome picks the post-register or
 * post-login path.
 */
package com.edu.todo.ielts.business.user.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.edu.todo.ielts.framework.views.LoadingDialog
import com.google.gson.JsonParser
import com.galdefen.android.framework.user.getUserManager
import timber.log.Timber

class ShanYanActivity : AppCompatActivity() {

    companion object {
        private const val LOG_TAG = "闪验登录页面"
        private const val SHOW_LOADING = "show_laoding"

        /**
         * When the extra is absent, onCreate defaults showLoading to true.
         */
        fun start(context: Context, showLoading: Boolean) {
            context.startActivity(Intent(context, ShanYanActivity::class.java).apply {
                putExtra(SHOW_LOADING, showLoading)
            })
        }
    }

    private lateinit var viewModel: LoginViewModel
    private var loadingDialog: LoadingDialog? = null
    private var showLoading = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading = intent.getBooleanExtra(SHOW_LOADING, true)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        BarUtils.setStatusBarColor(this, 0)
        if (showLoading) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.show()
        }
        startShanYan()
    }

    /**
     * Dismissing here keeps the dialog from outliving the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog?.dismiss()
    }

    // Back navigation is disabled while the one-key login flow runs
    override fun onBackPressed() {

    }

    private fun startShanYan() {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(ShanyanConfigUtil.getConfig(application))
        // The first callback reports opening the auth page. Any code other than 1000 starts
        // LoginActivity, and finish() runs in every case, so this activity closes once the page
        // has opened or failed.
        OneKeyLoginManager.getInstance().openLoginAuth(false, { code, result ->
            Timber.tag(LOG_TAG).i("验证页唤起结果:code=$code,result=$result")
            if (code != 1000) {
                Timber.tag(LOG_TAG).i("闪验启动失败，跳转到验证码登录页面")
                LoginActivity.start(this@ShanYanActivity)
            }
            finish()
        }, { code, result ->
            Timber.tag(LOG_TAG).i("手机号验证结果:code=$code")
            // With 1000, the result string goes to startLogin. Any other code shows a toast,
            // closes the auth page and starts LoginActivity.
            if (code == 1000) {
                startLogin(result)
            } else {
                ToastUtils.showShort("一键登录失败，请使用手机号验证码登录")
                OneKeyLoginManager.getInstance().finishAuthActivity()
                LoginActivity.start(this@ShanYanActivity)
            }
        })
    }

    private fun startLogin(result: String) {
        Timber.tag(LOG_TAG).i("向服务器发送闪验登录参数")
        Timber.tag(LOG_TAG).d("向服务器发送闪验登录参数")
        // Gson's asJsonObject throws if the result is not a JSON object.
        val convertSuccessJson = JsonParser().parse(result).asJsonObject
        // observeForever keeps this observer registered regardless of lifecycle. Loading emissions
        // are ignored, and every state other than Success or Loading takes the failure path.
        viewModel.loginWithAuth(convertSuccessJson).observeForever {
            if (it is Resource.Success) {
                Timber.tag(LOG_TAG).i("一键登录成功")
                // The stored user's isNewRegister flag chooses between the register and login
                // follow-ups, and the auth page is closed afterwards in either case.
                if (getUserManager(this).getUser().isNewRegister) {
                    LoginLogic.doAfterRegister(this)
                } else {
                    LoginLogic.doAfterLogin(this)
                }
                OneKeyLoginManager.getInstance().finishAuthActivity()
            } else if (it !is Resource.Loading) {
                Timber.tag(LOG_TAG).i("一键登录失败")
                ToastUtils.showShort("一键登录失败，请使用手机号验证码登录")
                OneKeyLoginManager.getInstance().finishAuthActivity()
                LoginActivity.start(this@ShanYanActivity)
            }
        }
    }


}
