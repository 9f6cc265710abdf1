/*
 * Shows the playback chat history in a LiveChatVerticalLayout. When its view is created it takes
 * the activity-scoped PlaybackViewModel, keeps the layout's user id in step with liveChatUserId,
 * turns off the welcome message, loads the stored chat list and then reports to the listener;
 * addMessages and clearAllMessages need the view to exist.
 */
package com.galdefen.lib.video.playback.chatquestion

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.galdefen.lib.video.LiveMessageItem
import com.galdefen.lib.video.livechat.LiveChatVerticalLayout
import com.galdefen.lib.video.playback.PlaybackViewModel
import com.galdefen.lib.video.playback.R

/**
 * Chat message fragment.
 */
class ChatTabFragment : Fragment(R.layout.pb_chat_tab_layout) {
    private lateinit var playbackViewModel: PlaybackViewModel

    /**
     * Read once at the end of onViewCreated, so it must be set before the view is created to hear
     * about this load.
     */
    var loadFinishListener: IFragmentListener? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playbackViewModel = ViewModelProvider(requireActivity()).get(PlaybackViewModel::class.java)
        // Tied to viewLifecycleOwner, so the observer is dropped together with the view.
        playbackViewModel.liveChatUserId.observe(viewLifecycleOwner, Observer {
            this.view!!.findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).setUserId(it)
        })
        this.view!!.findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).disableWelcomeMessage()
        // Stored history is shown at once, without animation.
        addMessages(playbackViewModel.liveChatList, false)
        if(null != loadFinishListener) {
            loadFinishListener!!.loadFinished(this)
        }
    }

    /**
     * Batch add messages.
     *
     * @param liveMessageItems Message object list.
     * @param anim Whether to need animation display, the default one need.
     */
    fun addMessages(liveMessageItems: List<LiveMessageItem>, anim: Boolean = true ) {
        view!!.findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).addMessages(liveMessageItems, anim)
    }

    /**
     * Clear all messages.
     */
    fun clearAllMessages() {
        view!!.findViewById<LiveChatVerticalLayout>(R.id.live_chat_layout).clearMessages()
    }

    interface IFragmentListener {
        fun loadFinished(fragment: ChatTabFragment)
    }
}
