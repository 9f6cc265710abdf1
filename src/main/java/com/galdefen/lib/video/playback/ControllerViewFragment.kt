/*
 * Hosts the player controls as a fragment, choosing a full-screen or small-window controller view
 * from its arguments. Both view models come from the activity, so this fragment shares playback
 * and controller state with its host. The view is built in onCreate and registered with the
 * controller view model, returned as is from onCreateView, and wired for clicks in onViewCreated.
 * Its clicks only write isFullScreenLiveData; the host activity reacts to that by swapping in a
 * fragment of the other kind.
 */
package com.galdefen.lib.video.playback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.google.gson.JsonObject
import com.galdefen.lib.video.playback.cvplayer.AbstractPlayerView
import com.galdefen.lib.video.playback.cvplayer.CVFullScreenPlayerView
import com.galdefen.lib.video.playback.cvplayer.CVSmallWindowPlayerView

class ControllerViewFragment : Fragment() {
    private var fullScreen: Boolean = false
    private lateinit var playerControllerView: AbstractPlayerView
    private lateinit var playbackViewModel: PlaybackCourseViewModel
    private lateinit var playerControllerViewModel: PlayerControllerViewModel

    companion object {
        private const val FULL_SCREEN = "full_screen"

        /**
         * The flag travels in arguments so it survives the framework re-creating the fragment
         * through its default constructor.
         */
        fun newInstance(fullScreen: Boolean): Fragment {
            return ControllerViewFragment().apply {
                arguments = bundleOf(FULL_SCREEN to fullScreen)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // A missing argument leaves fullScreen false, so the small-window view is the default.
            fullScreen = getBoolean(FULL_SCREEN, false)
        }
        playbackViewModel = ViewModelProvider(requireActivity()).get(PlaybackCourseViewModel::class.java)
        playerControllerViewModel =
            ViewModelProvider(requireActivity()).get(PlayerControllerViewModel::class.java)
        playerControllerView = if (fullScreen) {
            CVFullScreenPlayerView(requireContext(), playerControllerViewModel)
        } else {
            CVSmallWindowPlayerView(requireContext(), playerControllerViewModel)
        }

        playerControllerViewModel.addPlayerControllerView(this, playerControllerView)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return playerControllerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerControllerView.setOnViewEventListener(object :
            AbstractPlayerView.OnViewEventListener {
            override fun onFullScreenClick(view: View) {
                // Besides switching to full screen, this logs a click event carrying the
                // full-screen button label.
                playbackViewModel.isFullScreenLiveData.value = true
                playbackViewModel.lessonRecordEvent?.track(
                    "AppWatchClick",
                    JsonObject().apply { addProperty("course_operation_button", "全屏") })
            }

            override fun onCloseButtonClick(view: View) {
                playbackViewModel.isFullScreenLiveData.value = false

            }
        })
    }
}
