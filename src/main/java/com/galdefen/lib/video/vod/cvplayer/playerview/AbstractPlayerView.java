/*
 * Base view for VodPlayer: a subclass names its layout through getLayoutId, and the constructor
 * inflates it, finds the surface and controls, and wires their clicks to the player given by
 * attachPlayer. VodPlayer then pushes title, play state, progress, errors and video size through
 * the public on* methods. Controls are shown by a tap and hidden by hideTask, which scheduleHide
 * posts on this view only while playing and not dragging the seek bar.
 */
package com.galdefen.lib.video.vod.cvplayer.playerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galdefen.lib.video.vod.cvplayer.VodPlayer;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

/**
 * The view a {@link VodPlayer} plays into: the video surface and the controls over it (back, title,
 * play button, seek bar, times and a state message). A tap shows or hides the controls; while
 * playing they hide after a few seconds.
 */
public abstract class AbstractPlayerView extends FrameLayout {
    /**
     * Milliseconds the controls stay up while playing.
     */
    private static final long HIDE_DELAY = 5000;

    public interface OnPlayerViewClickListener {
        void onBackPressed(View v);
    }

    private OnPlayerViewClickListener playerViewClickListener;
    private VodPlayer player;
    private final SurfaceView surfaceView;
    private final View controller;
    private final TextView titleView;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView positionView;
    private final TextView durationView;
    private final TextView messageView;
    /**
     * True while the seek bar is being dragged. onProgress ignores updates then so the thumb does
     * not jump back under the finger.
     */
    private boolean seeking;
    /**
     * Last playing state from onPlayStateChange, where the end of the video counts as not playing.
     */
    private boolean playing;
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            controller.setVisibility(GONE);
        }
    };

    public AbstractPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called from this base constructor before a subclass constructor body runs, so
        // getLayoutId must not depend on subclass fields.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        // The layout must contain every id looked up here and ib_back; a missing one leaves a null
        // that fails when it is used.
        surfaceView = findViewById(com.galdefen.lib.video.R.id.surface_view);
        controller = findViewById(com.galdefen.lib.video.R.id.controller);
        titleView = findViewById(com.galdefen.lib.video.R.id.tv_title);
        playButton = findViewById(com.galdefen.lib.video.R.id.ib_play);
        seekBar = findViewById(com.galdefen.lib.video.R.id.seek_bar);
        positionView = findViewById(com.galdefen.lib.video.R.id.tv_current_time);
        durationView = findViewById(com.galdefen.lib.video.R.id.tv_duration);
        messageView = findViewById(com.galdefen.lib.video.R.id.tv_message);

        findViewById(com.galdefen.lib.video.R.id.ib_back).setOnClickListener(v -> {
            if (playerViewClickListener != null) {
                playerViewClickListener.onBackPressed(v);
            }
        });
        playButton.setOnClickListener(v -> {
            if (player != null) {
                player.togglePlay();
            }
        });
        // Hides the message and resumes, which re-prepares after an error or replays after the
        // end.
        messageView.setOnClickListener(v -> {
            if (player != null) {
                messageView.setVisibility(GONE);
                player.resume();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only the time text follows the drag; the player seeks once the finger lifts.
                if (fromUser) {
                    positionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
                removeCallbacks(hideTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seeking = false;
                if (player != null) {
                    // Progress is in ms because onProgress sets the bar's max to the duration.
                    player.seekTo(bar.getProgress());
                }
                scheduleHide();
            }
        });
        // A tap on the view toggles the controls, cancelling or starting the auto-hide.
        setOnClickListener(v -> {
            if (controller.getVisibility() == VISIBLE) {
                removeCallbacks(hideTask);
                controller.setVisibility(GONE);
            } else {
                controller.setVisibility(VISIBLE);
                scheduleHide();
            }
        });
    }

    protected abstract int getLayoutId();

    public void setPlayerViewClickListener(OnPlayerViewClickListener listener) {
        playerViewClickListener = listener;
    }

    public void attachPlayer(VodPlayer player) {
        this.player = player;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    protected void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void onShowTitle(String title) {
        titleView.setText(title);
    }

    public void onPlayStateChange(int playbackState, boolean playWhenReady) {
        // A video at its end counts as not playing even though playWhenReady is still true.
        playing = playWhenReady && playbackState != Player.STATE_ENDED;
        playButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        playButton.setContentDescription(playing ? "暂停" : "播放");
        // The buffering message cannot be tapped. READY removes any message, while IDLE leaves the
        // current one, so an error message stays up.
        if (playbackState == Player.STATE_BUFFERING) {
            showMessage("加载中…", false);
        } else if (playbackState == Player.STATE_ENDED) {
            showMessage("播放完毕，点击重新播放", true);
        } else if (playbackState == Player.STATE_READY) {
            messageView.setVisibility(GONE);
        }
        // When not playing, the controls are pinned visible.
        if (playing) {
            scheduleHide();
        } else {
            removeCallbacks(hideTask);
            controller.setVisibility(VISIBLE);
        }
    }

    public void onError(String message) {
        showMessage(message, true);
        removeCallbacks(hideTask);
        controller.setVisibility(VISIBLE);
    }

    public void onProgress(long position, long duration, int bufferedPercent) {
        if (seeking) {
            return;
        }
        // Bar units are milliseconds. Buffered progress is duration*percent/100, e.g.
        // 600000*25/100 = 150000.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) position);
        seekBar.setSecondaryProgress((int) (duration * bufferedPercent / 100));
        positionView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
    }

    public void onVideoSizeChange(int width, int height) {
        // Unknown video sizes and a view not yet laid out are ignored.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Fit the surface into the view, keeping the video's aspect ratio.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0) {
            return;
        }
        // The surface's params must be FrameLayout.LayoutParams, as they are for a direct child of
        // this view; otherwise the cast throws.
        LayoutParams params = (LayoutParams) surfaceView.getLayoutParams();
        // Cross-multiplied in long to avoid overflow. A 640x480 video in a 1920x1080 view gives
        // 691200, which is not greater than 921600, so the height is 1080 and the width is
        // 1080*640/480 = 1440.
        if ((long) width * viewHeight > (long) height * viewWidth) {
            params.width = viewWidth;
            params.height = (int) ((long) viewWidth * height / width);
        } else {
            params.height = viewHeight;
            params.width = (int) ((long) viewHeight * width / height);
        }
        surfaceView.setLayoutParams(params);
    }

    private void showMessage(String message, boolean clickable) {
        messageView.setText(message);
        messageView.setClickable(clickable);
        messageView.setVisibility(VISIBLE);
    }

    private void scheduleHide() {
        // Cancelling first keeps at most one pending hide.
        removeCallbacks(hideTask);
        if (playing && !seeking) {
            postDelayed(hideTask, HIDE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so it does not run after the view leaves the window.
        removeCallbacks(hideTask);
    }

    static String formatTime(long ms) {
        // Minutes are not folded into hours, e.g. 3725000 ms is 3725 s and prints "62:05".
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
