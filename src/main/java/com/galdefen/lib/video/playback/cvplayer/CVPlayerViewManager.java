/*
 * Turns Handler messages into calls on the view model. msg.what picks the event; depending on it,
 * obj holds a PlayItem or a PlayViewState, arg1/arg2 hold integers, or the Bundle holds the toast
 * text. Several codes are consumed without any action, including codes with no case at all.
 * handleMessage returns true for every message, so the Handler treats each one as handled.
 */
package com.galdefen.lib.video.playback.cvplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galdefen.lib.video.playback.PlayerControllerViewModel;

/**
 * 接收PlayerView事件，并将它们分发给ViewModel
 */
final class CVPlayerViewManager implements Handler.Callback {
    private final PlayerControllerViewModel playerViewModel;

    CVPlayerViewManager(PlayerControllerViewModel playerViewModel) {
        this.playerViewModel = playerViewModel;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case PlayerViewEvent.ON_SET_COVER_IMAGE:
                break;
            case PlayerViewEvent.ON_SHOW_PREPARING: {
                // The cast requires obj to be a non-null PlayItem. Any other object fails the
                // cast, and null fails at the position check below.
                PlayItem playItem = (PlayItem) msg.obj;
                playerViewModel.setShowVideoInfo(playItem);
                // Duration and progress are pushed only when both are positive. For example, an
                // item with position 0 at a fresh start leaves the previous progress display
                // untouched.
                if (playItem.getCurrentPosition() > 0 && playItem.getDuration() > 0) {
                    playerViewModel.setShowDuration(playItem.getDuration());
                    playerViewModel.setPlayProgressUpdate(playItem.getCurrentPosition());
                }
                break;
            }
            case PlayerViewEvent.ON_SHOW_TOAST:
                // If the "message" key is missing, an empty string is shown rather than null.
                playerViewModel.setShowToast(data.getString("message", ""));
                break;
            case PlayerViewEvent.ON_SHOW_PLAYER_STATE_CHANGE:
                // The instanceof check makes a null or mistyped obj a silent no-op.
                if (msg.obj instanceof IPlayerControllerView.PlayViewState) {
                    playerViewModel.setShowPlayingState((IPlayerControllerView.PlayViewState) msg.obj);
                }
                break;
            case PlayerViewEvent.ON_SHOW_NOTICE_MOBILE_NET_PLAY:
                playerViewModel.setShowToast("当前非Wi-Fi网络");
                break;
            case PlayerViewEvent.ON_SHOW_CANNOT_PLAY:
                break;
            case PlayerViewEvent.ON_VIDEO_SIZE_CHANGE:
                playerViewModel.setVideoSizeChange(msg.arg1, msg.arg2);
                break;
            case PlayerViewEvent.ON_PROGRESS_UPDATING:
                // Here arg1 is the position and arg2 the duration.
                playerViewModel.setPlayProgressUpdate(msg.arg1);
                playerViewModel.setShowDuration(msg.arg2);
                break;
            case PlayerViewEvent.ON_BUFFERING_UPDATE:
                playerViewModel.setBufferingUpdate(msg.arg1);
                break;
            case PlayerViewEvent.ON_SET_KEEP_SCREEN_ON:
                break;
        }
        return true;
    }

    /**
     * The codes are not in numeric order. Codes 11 and 12 have no case in handleMessage, so they
     * fall through and are ignored.
     */
    public interface PlayerViewEvent {
        int ON_SET_COVER_IMAGE = 10;

        int ON_SHOW_PREPARING = 1;
        int ON_SHOW_TOAST = 2;

        int ON_SHOW_PLAYER_STATE_CHANGE = 3;
        int ON_SHOW_NOTICE_MOBILE_NET_PLAY = 4;
        int ON_SHOW_CANNOT_PLAY = 5;
        int ON_VIDEO_SIZE_CHANGE = 6;

        int ON_PROGRESS_UPDATING = 7;
        int ON_BUFFERING_UPDATE = 8;

        int ON_SET_KEEP_SCREEN_ON = 9;

        int ON_PLAY_WHEN_READY_CHANGE = 12;
        int ON_VIDEO_START_RENDER = 11;
    }

}
