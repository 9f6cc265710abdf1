/*
 * Runs the phone login screen. The area code comes back from CountryActivity and sets
 * countryNumber. The area code and input length decide whether the two buttons are enabled. The
 * code button hands the number to VerificationCodeActivity and waits for its result. The password
 * button observes viewModel.loginWithPassword. Both paths end in afterLogin, which routes new
 * registrations to LoginLogic.doAfterRegister and everyone else to doAfterLogin.
 * checkChineseMobileFormat gates both buttons before anything is sent.
 */
package com.edu.todo.ielts.business.user.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.user.UserComponent
import com.edu.todo.ielts.business.user.login.tools.CountryActivity
import com.galdefen.android.framework.user.getUserManager

/**
 * Phone login page: area code, number, then a verification code (VerificationCodeActivity) or a
 * password; the forgot-password link opens the reset flow.
 */
class LoginActivity : AppCompatActivity() {

    companion object {
        /**
         * Request codes that onActivityResult uses to tell the picker's result from the
         * verification result.
         */
        private const val REQUEST_COUNTRY = 12
        private const val REQUEST_VERIFICATION_CODE = 13

        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    private lateinit var viewModel: LoginViewModel
    /**
     * Defaults to "+86" until CountryActivity returns another area; it sets both the length rule
     * and the format check.
     */
    private var countryNumber = "+86"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        BarUtils.setStatusBarLightMode(this, true)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)

        findViewById<AppCompatTextView>(R.id.areaCode).setOnClickListener {
            startActivityForResult(Intent(this, CountryActivity::class.java), REQUEST_COUNTRY)
        }
        // Both fields share one watcher, so any edit re-evaluates both buttons.
        val watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = checkButtonState()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        mobileInput().addTextChangedListener(watcher)
        passwordInput().addTextChangedListener(watcher)

        findViewById<AppCompatButton>(R.id.getCodeBtn).setOnClickListener {
            // Returns before navigating if a "+86" number does not start with "1"; the check shows
            // its own toast.
            if (!checkChineseMobileFormat()) return@setOnClickListener
            // The number is sent without the area code; the area travels separately as "areaCode".
            val intent = Intent(this, VerificationCodeActivity::class.java)
                .putExtra("phone", mobileInput().text.toString())
                .putExtra("areaCode", countryNumber)
            startActivityForResult(intent, REQUEST_VERIFICATION_CODE)
        }
        findViewById<AppCompatButton>(R.id.passwordLoginBtn).setOnClickListener {
            if (!checkChineseMobileFormat()) return@setOnClickListener
            // Each click starts a new request and observes its LiveData with this activity as
            // owner. Loading and any other states are ignored.
            viewModel.loginWithPassword(
                mobileInput().text.toString(), passwordInput().text.toString(), countryNumber
            ).observe(this) {
                when (it) {
                    is Resource.Success -> afterLogin()
                    is Resource.Error -> ToastUtils.showShort(it.message)
                    else -> {}
                }
            }
        }
        // Hands the reset flow to UserComponent; this screen gets no result back from it.
        findViewById<AppCompatTextView>(R.id.forgetPassword).setOnClickListener {
            UserComponent.startResetPassword(this)
        }
    }

    /**
     * Looked up on every call rather than cached; the view is found again each time.
     */
    private fun mobileInput() = findViewById<AppCompatEditText>(R.id.mobileNumberInput)

    private fun passwordInput() = findViewById<AppCompatEditText>(R.id.passwordInput)

    /** +86 numbers need 11 characters, other areas any; password login also needs a password. */
    private fun checkButtonState() {
        val mobile = mobileInput().text.toString()
        // Example: under "+86", "13800138000" (11 characters) enables the code button while
        // "1380013800" does not. Under another area, any non-empty number does.
        val mobileRight = if (countryNumber == "+86") mobile.length == 11 else mobile.isNotEmpty()
        findViewById<AppCompatButton>(R.id.getCodeBtn).isEnabled = mobileRight
        // Password login needs the mobile rule met and at least one password character.
        findViewById<AppCompatButton>(R.id.passwordLoginBtn).isEnabled =
            mobileRight && passwordInput().text.toString().isNotEmpty()
    }

    private fun checkChineseMobileFormat(): Boolean {
        // Only the "+86" area is format-checked. Example: "23800138000" has length 11 but fails
        // here because it does not start with "1".
        if (countryNumber == "+86" && !mobileInput().text.toString().startsWith("1")) {
            ToastUtils.showShort("手机号格式错误")
            return false
        }
        return true
    }

    private fun afterLogin() {
        // The user stored by the framework after login decides the route. A new registration also
        // gets the score-target onboarding.
        if (getUserManager(this).getUser().isNewRegister) {
            LoginLogic.doAfterRegister(this)
        } else {
            LoginLogic.doAfterLogin(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or verification screen changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_VERIFICATION_CODE) {
            // A successful verification screen means the login already happened there, so only
            // routing remains.
            afterLogin()
        } else if (requestCode == REQUEST_COUNTRY && data != null) {
            val countryName = data.getStringExtra("countryName")
            // Falls back to "+86" when the picker returns no number.
            countryNumber = data.getStringExtra("countryNumber") ?: "+86"
            // Example: countryName "Japan" with countryNumber "+81" shows "Japan(+81)".
            findViewById<AppCompatTextView>(R.id.areaCode).text = "$countryName($countryNumber)"
            // The number is cleared because the length rule depends on the area. The explicit
            // recheck then applies the new area's rule.
            mobileInput().text?.clear()
            checkButtonState()
        }
    }
}
