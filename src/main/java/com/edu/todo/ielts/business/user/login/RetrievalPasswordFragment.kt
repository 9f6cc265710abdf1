/*
 * Collects the phone number for password retrieval and hands it to the LoginViewModel it shares
 * with its host activity. The area code starts as +86 and is replaced by the result of
 * CountryActivity, which is requested with code 12 and read back in onActivityResult. Every edit
 * to the number re-runs the length check that enables the next button. Pressing next repeats a
 * prefix check for +86, copies the number and area code into the view model, and then calls
 * transactionToReset(true).
 */
package com.edu.todo.ielts.business.user.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.ToastUtils
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.user.login.tools.CountryActivity

class RetrievalPasswordFragment : Fragment() {

    private lateinit var viewModel: LoginViewModel
    /**
     * Selected area code. isAreaChina compares it with "+86" to choose the validation rules, and
     * onActivityResult overwrites it, with "" when the picker returns no number.
     */
    private var countryNumber = "+86"

    /**
     * Puts str into the new fragment's arguments under "param_key".
     */
    fun newInstance(str: String): RetrievalPasswordFragment {
        val fragment = RetrievalPasswordFragment()
        val bundle = Bundle()
        bundle.putString("param_key", str)
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_retrieval_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so this fragment uses the same instance as anything else that
        // gets LoginViewModel from the host activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(LoginViewModel::class.java)

        requireView().findViewById<AppCompatImageView>(R.id.closeBtn).setOnClickListener {
            viewModel.close()
        }

        requireView().findViewById<AppCompatTextView>(R.id.areaCode).setOnClickListener {
            val intent = Intent()
            intent.setClass(requireActivity(), CountryActivity::class.java)
            // 12: request code for picking the country / area code
            startActivityForResult(intent, 12)
        }
        // The button state is recomputed after every change, so it always reflects the current
        // text, including when onActivityResult clears it.
        requireView().findViewById<AppCompatEditText>(R.id.mobileNumberInput).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                checkLoginBtnState()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        requireView().findViewById<AppCompatButton>(R.id.nextStepBtn).setOnClickListener {
            // Length was already enforced by the button's enabled state, so for +86 only the
            // leading "1" is checked here. Other area codes skip this check entirely.
            if(this.isAreaChina() && !checkChineseMobileFormat()){
                ToastUtils.showShort("手机号格式错误")
                return@setOnClickListener
            }
            // Both fields are set before transactionToReset runs, so the view model holds the
            // submitted values when it is called.
            viewModel.mobile = requireView().findViewById<AppCompatEditText>(R.id.mobileNumberInput).text.toString()
            viewModel.areaCode = countryNumber
            viewModel.transactionToReset(true)
        }

    }







    /**
     * For +86 the button enables only at exactly 11 characters: "1380013800" (10) keeps it
     * disabled, "13800138000" enables it. Any other area code needs just a non-empty field.
     */
    private fun checkLoginBtnState() {
        val btnLogin = requireView().findViewById<AppCompatButton>(R.id.nextStepBtn)
        val mobileRight = if (isAreaChina()) {
            checkMobileNumber()
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.mobileNumberInput).text.toString().isNotEmpty()
        }
        btnLogin.isEnabled = mobileRight
    }

    private fun isAreaChina(): Boolean {
        return countryNumber == "+86"
    }

    private fun checkMobileNumber(): Boolean {
        if (isAreaChina()) {
            // This counts characters, not digits, so any 11 characters pass here.
            if (requireView().findViewById<AppCompatEditText>(R.id.mobileNumberInput).text?.length != 11) return false
        } else {
            if (requireView().findViewById<AppCompatEditText>(R.id.mobileNumberInput).text.toString().isEmpty()) return false
        }
        return true
    }

    /**
     * Checks only the first character. "23456789012" has 11 characters and enables the button, but
     * fails here and produces the toast.
     */
    private fun checkChineseMobileFormat(): Boolean {
        return if (isAreaChina()) {
            val mobile = requireView().findViewById<AppCompatEditText>(R.id.mobileNumberInput).text.toString()
            mobile.startsWith("1")
        } else {
            true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 12 && Activity.RESULT_OK == resultCode) {
            // countryNumber is replaced even when the label below is left unchanged.
            val bundle = data!!.extras!!
            val countryName = bundle.getString("countryName")
            countryNumber = bundle.getString("countryNumber") ?: ""
            if (!countryName.isNullOrEmpty() && countryNumber.isNotEmpty()) {
                requireView().findViewById<AppCompatTextView>(R.id.areaCode).text = "$countryName($countryNumber)"
                // Clearing the field fires afterTextChanged, which disables the next button until
                // a new number is typed.
                requireView().findViewById<AppCompatEditText>(R.id.mobileNumberInput).text?.clear()
            }
        }
    }

}
