/*
 * First screen of the cancellation flow. It warns which bound account will be cleared and
 * highlights the agreement link, which opens in the in-app browser. The apply button navigates to
 * the verification screen. The displayed mobile comes from the activity-scoped
 * CancellationViewModel, and back presses close the whole activity instead of popping the
 * navigation stack.
 */
package com.edu.todo.ielts.business.user.cancellation

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import com.edu.todo.ielts.business.target.R
import com.galdefen.android.browser.BrowserActivity

/**
 * 注销账号：提示信息
 */
class CancellationTipsFragment : Fragment() {
    /**
     * Assigned in onActivityCreated and read only inside the apply button's click handler, which
     * runs after that callback.
     */
    private lateinit var navController: NavController
    private lateinit var viewModel: CancellationViewModel

    companion object {
        @JvmStatic
        fun newInstance(mobile: String): CancellationTipsFragment {
            val fragment = CancellationTipsFragment()
            val bundle = Bundle()
            bundle.putString("mobile", mobile)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cancellation_tips, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        navController = findNavController()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(CancellationViewModel::class.java)
        // Finishing the activity here means leaving this first screen ends the flow rather than
        // returning to an earlier fragment.
        requireActivity().onBackPressedDispatcher.addCallback(this){
            requireActivity().finish()
        }

        val ss: SpannableString = SpannableString("点击【申请注销】按钮即代表\n您已阅读并同意《账号注销协议》")
        // The range from ss.length - 8 to ss.length covers exactly the eight characters of
        // 《账号注销协议》, brackets included, so only the agreement title is coloured. Editing the
        // sentence's ending requires changing this offset.
        ss.setSpan(
            ForegroundColorSpan(Color.parseColor("#FBDE00")),
            ss.length - 8,
            ss.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<AppCompatTextView>(R.id.cancellationProtocol).text = ss
        requireView().findViewById<AppCompatTextView>(R.id.cancellationProtocol).setOnClickListener {
            BrowserActivity.start(it.context,"https://m.company.example/protocol/logout.html")
        }
        val spannableString = SpannableString("在示例平台内已购买的全部课程和产品内容")
        // With index 5 exclusive, the span bolds the four characters 示例平台 and leaves the leading 在
        // plain.
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 1,5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<AppCompatTextView>(R.id.tips3).text =spannableString
        requireView().findViewById<AppCompatTextView>(R.id.textTips).text = "您是否准备将${viewModel.formatedMobile}所绑定的账号注销\n注意！注销账号后以下信息将清空且无法找回"
        requireView().findViewById<AppCompatTextView>(R.id.btnCancellation).setOnClickListener {
            //跳转到验证码界面
            navController.navigate(R.id.action_cancellationTipsFragment_to_cancellationVerificationFragment)
        }
    }
}
