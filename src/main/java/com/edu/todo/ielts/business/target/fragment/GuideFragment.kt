/*
 * Shows the welcome layout and offers two exits: the next-step button navigates to the IELTS
 * experience screen, and the skip text asks the activity-scoped ScoreTargetViewModel to skip
 * score-target setup. Both clicks report a tracking event through ScoreTargetClickEvent. The
 * NavController and ViewModel are fetched in onActivityCreated, and the click handlers read them
 * only when tapped.
 */
package com.edu.todo.ielts.business.target.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController

import com.edu.todo.ielts.business.target.R
import com.edu.todo.ielts.business.target.ScoreTargetClickEvent
import com.edu.todo.ielts.business.target.ScoreTargetViewModel

/**
 * 首页
 */
class GuideFragment : Fragment() {

    private lateinit var navController: NavController
    private lateinit var viewModel: ScoreTargetViewModel

    companion object {
        fun newInstance(): GuideFragment {
            return GuideFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.target_welcome_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        navController = findNavController()
        // The ViewModel is scoped to the activity, so the other fragments of this flow that ask
        // requireActivity for it share this instance; this screen posts false to headerLiveData,
        // while the experience screen posts true.
        viewModel = ViewModelProvider(requireActivity()).get(ScoreTargetViewModel::class.java).apply {
            headerLiveData.postValue(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<AppCompatButton>(R.id.nextStep).setOnClickListener {
            navController.navigate(R.id.target_action_target_welcomefragment_to_target_ieltsexperiencefragment)
            track("获取提分方案")
        }
        requireView().findViewById<TextView>(R.id.btnSkip).setOnClickListener {
            viewModel.skipScoreSetScoreTarget()
            track("跳过")
        }
    }

    private fun track(btnName: String) {
        ScoreTargetClickEvent.track("信息收集首页", btnName)
    }
}
