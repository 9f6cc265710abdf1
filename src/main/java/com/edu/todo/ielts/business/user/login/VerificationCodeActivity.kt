/*
 * Lets the user enter the code sent to a phone number and sign in with it. When the screen opens,
 * it reads the area code and number from the launching intent, asks the view model to send a code
 * to their joined value, and starts or resets the countdown based on that request's states. A text
 * watcher, set up first, keeps the login button enabled only while exactly six characters are
 * entered and stores them in code. Pressing login submits the number and code, shows a loading
 * dialog while waiting, and on success finishes with RESULT_OK for the caller.
 */
package com.edu.todo.ielts.business.user.login

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.framework.views.LoadingDialog

class VerificationCodeActivity : AppCompatActivity() {
    private lateinit var viewModel: LoginViewModel
    private var loadingDialog: LoadingDialog? = null

    private lateinit var phone: String
    private lateinit var areaCode: String

    private lateinit var count: NewTimeCount

    /**
     * Holds the last six-character entry; it is written only by the watcher in initData, at the
     * moment it enables the login button, and read by loginWithVerificationCode.
     */
    private lateinit var code: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verification_code)
        // initData runs first so the input watcher exists before initView fires the first code
        // request; neither step uses the fields the other sets.
        initData()
        initView()
    }

    fun initView() {

        BarUtils.setStatusBarLightMode(this, true)
        // 获取ViewModel
        viewModel = ViewModelProviders.of(this)[LoginViewModel::class.java]

        val resendVerificationCode = findViewById<AppCompatTextView>(R.id.resendVerificationCode)
        // count is created here, before any request observer can call start or reset on it, and
        // onDestroy also relies on this having run.
        count = NewTimeCount(60000, 1000, resendVerificationCode)

        // 获取验证码
        // A missing "phone" or "areaCode" extra becomes an empty string, so requests still go out
        // with whatever part is present.
        phone = intent.getStringExtra("phone") ?: ""
        areaCode = intent.getStringExtra("areaCode") ?: ""
        // Area code and number are joined with no separator, so "+86" and "1234567" become
        // "+861234567"; the same string is used for the resend request and for login.
        viewModel.requestLoginVerificationCode("${areaCode}${phone}").observe(this) {
            when (it) {
                is Resource.Success -> {
                    ToastUtils.showShort("验证码已发送，请注意查收")
                }
                is Resource.Error -> {
                    ToastUtils.showShort(it.message)
                    count.reset()
                }
                is Resource.Loading -> {
                    // On this first request the countdown starts when the request reaches its
                    // loading state, not on success.
                    count.start()
                }
                else -> {}
            }
        }

        val loginBtn = findViewById<AppCompatButton>(R.id.loginBtn)

        loginBtn.setOnClickListener {
            loginWithVerificationCode()
        }
        // A failed resend shows its message and resets the countdown, so the user can ask again.
        resendVerificationCode.setOnClickListener {
            // Here the countdown starts before the request is made, since this observer only
            // reacts to errors.
            count.start()
            viewModel.requestLoginVerificationCode("${areaCode}${phone}").observe(this) {
                if (it is Resource.Error) {
                    ToastUtils.showShort(it.message)
                    count.reset()
                }
            }
        }
        findViewById<AppCompatImageView>(R.id.closeBtn).setOnClickListener { finish() }

        // 设置验证码发送提示
        val verificationCodeSendTipsLabel =
            findViewById<AppCompatTextView>(R.id.verificationCodeSendTips)
        // Shows the same joined string that is passed to the view model, with no masking or
        // spacing.
        verificationCodeSendTipsLabel.text = "我们已经向${getShownMobileNumber()}发送了一个验证码"
    }

    private fun loginWithVerificationCode() {
        viewModel.loginWithVerificationCode("${areaCode}${phone}", code).observe(this) {
            when (it) {
                is Resource.Success -> {
                    dismissLoadingView()
                    // RESULT_OK tells the launching activity the login went through; leaving
                    // through the close button sets no result, so the caller gets the default
                    // cancelled result.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                is Resource.Loading -> {
                    showLoadingView()
                }
                is Resource.Error -> {
                    dismissLoadingView()
                    val verificationCodeInput =
                        findViewById<AppCompatEditText>(R.id.verificationCodeInput)
                    // Clearing the input fires the watcher with length 0, which disables the login
                    // button until six characters are typed again.
                    verificationCodeInput.text?.clear()
                    ToastUtils.showShort(it.message)
                }
                else -> {}
            }
        }
    }

    private fun showLoadingView() {
        // Any dialog still showing is dismissed first, so repeated loading states replace it
        // rather than stack dialogs.
        loadingDialog?.dismiss()
        loadingDialog = LoadingDialog(this).apply {
            show()
        }
    }

    private fun dismissLoadingView() {
        loadingDialog?.dismiss()
        // Nulling the field makes later calls, such as the one in onDestroy, do nothing.
        loadingDialog = null
    }

    fun initData() {
        val verificationCodeInput =
            findViewById<AppCompatEditText>(R.id.verificationCodeInput)
        verificationCodeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // Only a length of exactly six counts. Typing "12345" leaves the button
                    // disabled, and the sixth character enables it. Deleting one back to five
                    // disables it again, while code keeps the old value.
                    if (s.length == 6) {
                        code = s.toString()
                        findViewById<AppCompatButton>(R.id.loginBtn).isEnabled = true
                        //关闭软键盘
                        val imm =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        // Hides the keyboard from the focused view's window once the code is
                        // complete.
                        imm.hideSoftInputFromWindow(
                            currentFocus!!.windowToken,
                            InputMethodManager.HIDE_NOT_ALWAYS
                        )
                    } else {
                        findViewById<AppCompatButton>(R.id.loginBtn).isEnabled = false
                    }
                }
            }

        })
    }

    private fun getShownMobileNumber() = "${areaCode}${phone}"

    // 销毁
    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingView()
        // The countdown gets the same reset call used after a failed request, as the screen goes
        // away.
        count.reset()
    }
}
