/*
 * Runs the identity-check step of account cancellation: the user taps the countdown link to
 * request an SMS code, types it, and confirms to cancel the account. It shares an activity-scoped
 * CancellationViewModel. That ViewModel's verificationCodeLiveData reports whether a code was
 * sent, and its cancellation call returns a per-request LiveData with the outcome. Two flags tie
 * the steps together: hasRequestCode gates the confirm click until a send has succeeded, and
 * cancelling stops the text watcher from re-enabling confirm while a request is running. On
 * success it stops the timer and navigates to the result screen; on failure it shows a toast and
 * re-enables confirm.
 */
package com.edu.todo.ielts.business.user.cancellation

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.business.target.R

class CancellationVerificationFragment : Fragment() {

    private lateinit var viewModel: CancellationViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cancellation_verification, container, false)
    }

    /**
     * Set to true after the first successful send and never reset here, so a later failed resend
     * does not block submitting a code already received.
     */
    private var hasRequestCode = false
    /** True while a cancellation request is under way, so typing doesn't enable confirm again. */
    private var cancelling = false
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this screen shares the same instance, phone number and
        // LiveData with other fragments of that activity.
        viewModel = ViewModelProvider(requireActivity()).get(CancellationViewModel::class.java)
        viewModel.changeTitleLiveData.postValue("身份验证")
        view.findViewById<AppCompatTextView>(R.id.title).text =
            "将${viewModel.formatedMobile}所绑定的账号注销"
        view.findViewById<AppCompatTextView>(R.id.btnConfirm).let { btn ->
            btn.setOnClickListener {
                if (hasRequestCode) {
                    btn.isEnabled = false
                    cancelling = true
                    viewModel.cancellation(view.findViewById<AppCompatEditText>(R.id.codeInputView).text.toString())
                        .observe(this) {
                            if (it) {
                                countDownTimer?.cancel()
                                findNavController().navigate(R.id.action_cancellationVerificationFragment_to_cancellationResultFragment)
                            } else {
                                ToastUtils.showShort("注销失败请重试")
                                cancelling = false
                                btn.isEnabled = true
                            }
                        }
                } else {
                    ToastUtils.showShort("请先获取验证码")
                }
            }
        }
        // Swallow back presses while this screen is shown
        requireActivity().onBackPressedDispatcher.addCallback(this) { }
        // A failure ends the countdown, so the link can request a new code, but leaves
        // hasRequestCode alone, so a code sent earlier can still be submitted.
        viewModel.verificationCodeLiveData.observe(this) {
            if (!it) {
                ToastUtils.showShort("短信验证码发送失败，请重新获取")
                countDownTimer?.cancel()
                // Calling onFinish by hand puts the link back into its clickable state at once,
                // because cancel alone would leave the grey, unclickable text from the last tick.
                countDownTimer?.onFinish()
            } else {
                ToastUtils.showShort("短信验证码发送成功")
                hasRequestCode = true
            }
        }
        view.findViewById<AppCompatTextView>(R.id.countdownView).setOnClickListener {
            requestVerificationCode()
        }
        view.findViewById<TextView>(R.id.codeInputView).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    // Confirm is enabled only when exactly 6 characters are entered and no
                    // cancellation is under way.
                    view.findViewById<AppCompatTextView>(R.id.btnConfirm).isEnabled =
                        s.length == 6 && !cancelling
                }
            }
        })
    }

    private var countDownTimer: VerificationCountDownTimer? = null
    private fun requestVerificationCode() {
        viewModel.requestCancellationCode(viewModel.mobile)
        // Each tap starts a new 60-second timer, and its ticks make the link unclickable while the
        // countdown runs.
        countDownTimer = VerificationCountDownTimer()
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * Counts 60 seconds in 1-second ticks. onTick shows whole seconds left by integer division, so
     * 59,400 ms remaining reads as 59s.
     */
    inner class VerificationCountDownTimer : CountDownTimer(60 * 1000, 1000) {
        override fun onFinish() {
            // Puts the link back in the highlight color and makes it clickable, so a new code can
            // be requested.
            requireView().findViewById<AppCompatTextView>(R.id.countdownView).text = "重新获取"
            requireView().findViewById<AppCompatTextView>(R.id.countdownView)
                .setTextColor(Color.parseColor("#FF5200"))
            requireView().findViewById<AppCompatTextView>(R.id.countdownView).isClickable = true
        }

        override fun onTick(millisUntilFinished: Long) {
            requireView().findViewById<AppCompatTextView>(R.id.countdownView).text =
                "倒计时${millisUntilFinished / 1000}s"
            requireView().findViewById<AppCompatTextView>(R.id.countdownView)
                .setTextColor(Color.parseColor("#999999"))
            requireView().findViewById<AppCompatTextView>(R.id.countdownView).isClickable = false
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = CancellationVerificationFragment()
    }
}
