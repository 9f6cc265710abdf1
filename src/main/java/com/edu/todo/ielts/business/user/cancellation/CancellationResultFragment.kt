/*
 * Final screen of the cancellation flow, shown once the account is cancelled. It sets the shared
 * title through the activity-scoped view model and swallows back presses. Its close button ends
 * the activity, logs the user out and opens the login screen.
 */
package com.edu.todo.ielts.business.user.cancellation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.user.UserComponent
import com.galdefen.android.framework.user.UserManager
import com.galdefen.android.framework.user.getUserManager

/**
 * 注销账号--结果
 */
class CancellationResultFragment : Fragment() {


    companion object {
        @JvmStatic
        fun newInstance(): CancellationResultFragment {
            return CancellationResultFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cancellation_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //注销成功后，返回键屏蔽
        val viewModel = ViewModelProvider(requireActivity()).get(CancellationViewModel::class.java)
        // The title goes through the same activity-scoped instance the activity observes;
        // postValue delivers it on a later main-thread pass rather than at once.
        viewModel.changeTitleLiveData.postValue("注销账号")
        // The empty callback is tied to this fragment's lifecycle, so back presses are consumed
        // only while this screen is attached.
        requireActivity().onBackPressedDispatcher.addCallback(this){}
        requireView().findViewById<AppCompatTextView>(R.id.btnClose)
            .setOnClickListener {
                requireActivity().finish()
                // Logout is recorded with BY_USER as the reason before the login screen is
                // started.
                getUserManager(this).loginOut(UserManager.LogOutReason.BY_USER)
                UserComponent.startLogin(requireContext(),true)
            }
    }
}
