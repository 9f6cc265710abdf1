/*
 * Runs the code-and-new-password step of password recovery for the phone number held in the shared
 * LoginViewModel. On creation and on each reshow it requests a verification code, and the observed
 * Resource results drive toasts, a resend countdown and a loading dialog. Two text watchers copy
 * the inputs into fields and enable the submit button only while both pass local checks. Submit
 * sends the account, code and password, and it leaves through viewModel.close() or
 * viewModel.transactionToReset(false), which RetrievalPasswordActivity observes.
 */
package com.edu.todo.ielts.business.user.login

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.user.UserComponent
import com.edu.todo.ielts.framework.views.LoadingDialog

class ResetPasswordFragment : Fragment() {

    /**
     * Mirrors of the two inputs, written only by the text watchers and read by the submit-button
     * checks; the submit click reads the inputs again itself.
     */
    private var newPassword: String = ""
    private var code: String = ""

    private lateinit var count: NewTimeCount

    /**
     * Called on a throwaway instance, and returns a separate new fragment that carries the string
     * under "param_key".
     */
    fun newInstance(str: String) = ResetPasswordFragment().apply {
        arguments = Bundle().apply {
            putString("param_key", str)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_reset_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Built before the observers below because they call start and reset on it; it is given 60
        // * 1000 = 60000 and 1000 along with the resend label.
        count = NewTimeCount(60 * 1000, 1000, requireView().findViewById<TextView>(R.id.resendVerificationCode))
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this is the same LoginViewModel instance the host activity
        // uses, with its areaCode, mobile and type.
        viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)

        // The account is the area code and mobile concatenated with no separator, e.g. "86" and
        // "1234567890" give "861234567890".
        viewModel.requestResetPasswordVerificationCode("${viewModel.areaCode}${viewModel.mobile}")
            .observe(this) {
                // The countdown starts on Loading and is reset on Error, so a failed send makes
                // the resend label usable again.
                when (it) {
                    is Resource.Success -> {
                        ToastUtils.showShort("验证码已发送，请注意查收")
                    }
                    is Resource.Error -> {
                        ToastUtils.showShort("验证码发送失败，请重试")
                        count.reset()
                    }
                    is Resource.Loading -> {
                        count.start()
                    }
                    else -> {}
                }
            }

        // The countdown starts on the tap itself, before the new request is made.
        requireView().findViewById<AppCompatTextView>(R.id.resendVerificationCode).setOnClickListener {
            count.start()
            resetSendTips()
            viewModel.requestResetPasswordVerificationCode("${viewModel.areaCode}${viewModel.mobile}")
        }
        resetSendTips()
        requireView().findViewById<AppCompatImageView>(R.id.closeBtn)
            .setOnClickListener {
                viewModel.transactionToReset(false)
            }

        requireView().findViewById<AppCompatButton>(R.id.submitBtn)
            .setOnClickListener {
                val account = "${viewModel.areaCode}${viewModel.mobile}"
                val code = requireView().findViewById<AppCompatEditText>(R.id.verificationCodeInput).text.toString()
                val newPassword = requireView().findViewById<AppCompatEditText>(R.id.newPasswordInput).text.toString()
                // Each tap observes a new result; the fourth argument is always empty and type
                // comes from the activity's intent extra.
                viewModel.resetPassword(account, code, newPassword, "", viewModel.type)
                    .observe(this) {
                        // No else branch is needed because Resource is sealed and all four
                        // subclasses are handled.
                        when (it) {
                            is Resource.Success -> {
                                dismissLoadingView()
                                viewModel.close()
                                ToastUtils.showShort("密码修改成功")
                            }
                            is Resource.Loading -> {
                                showLoadingView()
                            }
                            is Resource.Error -> {
                                dismissLoadingView()
                                ToastUtils.showShort(it.message)
                            }
                            is Resource.Action -> {
                                // Action is the outcome that offers registration instead of
                                // showing an error.
                                dismissLoadingView()
                                showRegisterDialog()
                            }
                        }
                    }
            }

        requireView().findViewById<AppCompatEditText>(R.id.newPasswordInput).addTextChangedListener(object :
            TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                newPassword = p0.toString()
                changeSubmitBtnState()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        requireView().findViewById<AppCompatEditText>(R.id.verificationCodeInput).addTextChangedListener(object :
            TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                code = p0.toString()
                changeSubmitBtnState()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })


    }

    private fun resetSendTips() {
        requireView().findViewById<AppCompatTextView>(R.id.verificationCodeSendTips).text =
            "我们已经向${viewModel.areaCode}${viewModel.mobile}发送了一个验证码"
    }

    private var loadingDialog: LoadingDialog? = null
    /**
     * Any dialog already showing is dismissed first, so at most one is tracked in loadingDialog.
     */
    private fun showLoadingView() {
        loadingDialog?.let {
            it.dismiss()
        }
        loadingDialog = LoadingDialog(requireContext()).apply {
            show()
        }
    }

    private fun dismissLoadingView() {
        loadingDialog?.let {
            it.dismiss()
        }
        loadingDialog = null
    }

    /**
     * Dismisses a dialog still showing and stops the countdown, so neither outlives the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissLoadingView()
        count.reset()
    }

    lateinit var viewModel: LoginViewModel
    private fun showRegisterDialog() {
        AlertDialog.Builder(requireActivity())
            .setTitle("该号码尚未注册")
            .setMessage("请先完成账号注册")
            .setPositiveButton("去注册") { dialog, which ->
                UserComponent.startLogin(requireContext())
            }
            .setNegativeButton("取消") { dialog, which ->
            }
            .show()
    }

    /**
     * The host hides and shows this fragment rather than recreating it, so state is reset here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            requireView().findViewById<AppCompatEditText>(R.id.verificationCodeInput).isFocusable = true
            requireView().findViewById<AppCompatEditText>(R.id.verificationCodeInput).isFocusableInTouchMode = true
            requireView().findViewById<AppCompatEditText>(R.id.verificationCodeInput).requestFocus()
            // A running countdown is reset before the new request, whose Loading result has no
            // observer in this method.
            if (!count.isFinishedOrCancelled()) {
                count.reset()
            }
            viewModel.requestResetPasswordVerificationCode("${viewModel.areaCode}${viewModel.mobile}")
            resetSendTips()
        } else {
            // Clearing the inputs fires the watchers, which empty both fields and disable submit.
            requireView().findViewById<AppCompatEditText>(R.id.verificationCodeInput).text?.clear()
            requireView().findViewById<AppCompatEditText>(R.id.newPasswordInput).text?.clear()
        }
    }

    /**
     * Example: code "123456" and password "abc123" enable it, and "abc12" (5 characters) or "abc
     * 123" (space) disable it.
     */
    private fun changeSubmitBtnState() {
        requireView().findViewById<AppCompatButton>(R.id.submitBtn)
            .isEnabled = checkNewPassword() && checkVerificationCode()
    }

    private fun checkNewPassword(): Boolean {
        val len = newPassword.length
        // The length must be from 6 to 20, inclusive at both ends.
        return 6 <= len && len <= 20 && isNumberOrLetter(newPassword)
    }

    private fun isNumberOrLetter(newPassword: String): Boolean {
        for (i in 0 until newPassword.length) {
            // Character.isLetterOrDigit accepts any Unicode letter or digit, not just ASCII.
            if (!Character.isLetterOrDigit(newPassword[i])) {
                return false
            }
        }
        return true
    }

    private fun checkVerificationCode(): Boolean {
        // Only the length is checked, so any six characters pass.
        return code.length == 6
    }
}
