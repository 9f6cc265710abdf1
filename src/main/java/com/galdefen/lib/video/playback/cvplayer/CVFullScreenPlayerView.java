/*
 * Gives the base controls the full-screen layout and finds its views once, after the base
 * constructor has inflated that layout. It turns on auto-hide and drag seeking. It shows the
 * base's state message in a panel whose action button sends the same action as the play button. A
 * speed popup passes the chosen speed to the view model. Showing or hiding the controls switches
 * the top and bottom bars together.
 */
package com.galdefen.lib.video.playback.cvplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdefen.lib.video.playback.PlayerControllerViewModel;
import com.galdefen.lib.video.playback.R;
import com.galdefen.lib.video.playback.cvplayer.popup.CVChangeSpeedPopupWindow;
import com.galdefen.lib.video.playback.cvplayer.view.CVPlayButton;
import com.galdefen.lib.video.videoPoint.ManagementSeekBar;

/**
 * Full-screen (landscape) player controls: top bar with the back-to-portrait button and title,
 * bottom bar with play, times, seek bar, video switch and the speed choice.
 */
public class CVFullScreenPlayerView extends AbstractPlayerView {
    private final View topView;
    private final View bottomView;
    private final View closeButton;
    private final View switchVideoButton;
    private final View stateParent;
    private final TextView tvMessage;
    private final TextView actionButton;
    private final ManagementSeekBar seekBar;
    private FrameLayout.LayoutParams touchableViewLayoutParams;

    public CVFullScreenPlayerView(Context context, PlayerControllerViewModel playerViewModel) {
        // true turns on auto-hide. Drag seeking on the touch layer is enabled for this view.
        super(context, playerViewModel, true);
        setScrollGestureEnable(true);
        // The super constructor has already inflated getControlViewLayoutId(), so these lookups
        // find the views.
        topView = $(R.id.top);
        bottomView = $(R.id.bottom);
        closeButton = $(R.id.close_button);
        switchVideoButton = $(R.id.ib_switch_video);
        stateParent = $(R.id.message_layout);
        tvMessage = (TextView) $(R.id.tv_message);
        actionButton = (TextView) $(R.id.action_button);
        seekBar = (ManagementSeekBar) $(R.id.seek_bar);
        // The message panel's button goes through the view model's play-button action, the same as
        // the play button.
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playerViewModel.performPlayButtonClick();
            }
        });
        $(R.id.tv_speed).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new popup. The chosen speed is only passed to the view model
                // here; nothing is applied to the player directly.
                new CVChangeSpeedPopupWindow(getContext())
                        .setOnSpeedChangeListener(new CVChangeSpeedPopupWindow.OnSpeedChangeListener() {
                            @Override
                            public void onSpeedChange(float speed) {
                                CVFullScreenPlayerView.this.playerViewModel.setPlaybackSpeed(speed);
                            }
                        })
                        .show(CVFullScreenPlayerView.this);
            }
        });
    }

    @Override
    protected void onHideControllerView() {
        topView.setVisibility(GONE);
        bottomView.setVisibility(GONE);
    }

    @Override
    protected void onShowControllerView() {
        topView.setVisibility(VISIBLE);
        bottomView.setVisibility(VISIBLE);
    }

    @Override
    protected void onShowPlayerStateMessage(boolean show, PlayViewState state, String text, String buttonText) {
        // Text is set even when the panel is hidden; the base passes empty strings then.
        stateParent.setVisibility(show ? VISIBLE : GONE);
        tvMessage.setText(text);
        actionButton.setText(buttonText);
    }

    @Override
    protected TextView getCurrentPositionTextView() {
        // Looked up on each call rather than kept in a field.
        return findViewById(R.id.tv_current_time);
    }

    @Override
    protected TextView getDurationTextView() {
        return findViewById(R.id.tv_duration);
    }

    @Override
    protected TextView getTitleTextView() {
        return findViewById(R.id.tv_title);
    }

    @Override
    protected ManagementSeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    protected RecyclerView getTickDotRecycler() {
        return null;
    }

    @Override
    protected CVPlayButton getPlayButton() {
        return findViewById(R.id.ib_play);
    }

    @Override
    protected int getControlViewLayoutId() {
        return R.layout.pb_view_full_screen_player;
    }

    @Override
    protected View getVideoSwitchView() {
        return switchVideoButton;
    }

    @Override
    protected View getBottomControllerView() {
        return bottomView;
    }

    @Override
    protected View getCloseButton() {
        return closeButton;
    }

    @Override
    protected View getTopControllerView() {
        return topView;
    }

    @Override
    protected FrameLayout.LayoutParams getTouchableViewLayoutParams() {
        // The base constructor calls this before this class's fields are assigned. The params are
        // therefore created lazily here, since a field initializer would not have run yet.
        // MATCH_PARENT lets the touch layer cover the whole view.
        if (touchableViewLayoutParams == null) {
            touchableViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        }
        return touchableViewLayoutParams;
    }
}
