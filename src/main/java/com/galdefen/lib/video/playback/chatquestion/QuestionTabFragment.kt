/*
 * Shows the playback question list in a LiveQuestionVerticalLayout, fed from the activity-scoped
 * PlaybackViewModel. On view creation it follows liveChatUserId for the layout's user id, loads
 * the stored questionList without animation and then calls the listener; unlike the chat tab it
 * leaves the welcome message alone. Adding and clearing go straight to the layout and need the
 * view to exist.
 */
package com.galdefen.lib.video.playback.chatquestion

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galdefen.lib.video.livechat.BaseQuestionItem
import com.galdefen.lib.video.livechat.LiveQuestionVerticalLayout
import com.galdefen.lib.video.playback.PlaybackViewModel
import com.galdefen.lib.video.playback.R

/**
 * Q&A message fragment.
 */
class QuestionTabFragment : Fragment(R.layout.pb_question_tab_layout) {
    private lateinit var playbackViewModel: PlaybackViewModel

    var loadFinishListener: IFragmentListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so this returns the same view model instance for every caller in
        // this activity.
        playbackViewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)
        playbackViewModel.liveChatUserId.observe(viewLifecycleOwner, Observer {
            this.view!!.findViewById<LiveQuestionVerticalLayout>(R.id.live_chat_layout).setUserId(it)
        })
        addQuestions(playbackViewModel.questionList, false)
        if(null != loadFinishListener) {
            loadFinishListener!!.loadFinished(this)
        }
    }

    /**
     * Batch add questions.
     *
     * @param liveQuestions Message object list.
     * @param anim Whether to need animation display, the default one need.
     */
    fun addQuestions(liveQuestions: List<BaseQuestionItem>, anim: Boolean = true) {
        // Throws NullPointerException when called before onViewCreated or after the view is
        // destroyed.
        view!!.findViewById<LiveQuestionVerticalLayout>(R.id.live_chat_layout).addMessages(liveQuestions, anim)
    }

    /**
     * Clear all questions.
     */
    fun clearAllMessages() {
        view!!.findViewById<LiveQuestionVerticalLayout>(R.id.live_chat_layout).clearMessages()
    }

    interface IFragmentListener {
        fun loadFinished(fragment: QuestionTabFragment)
    }
}
