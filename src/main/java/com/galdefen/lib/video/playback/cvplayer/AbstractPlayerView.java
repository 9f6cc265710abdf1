/*
 * Keeps the last duration and position the view model reported, whether playback counts as
 * playing, and two drag states: trackingSeek for the seek bar and scrollSeekPosition for the touch
 * layer. While either drag is active, progress reports only store the position and leave the bar
 * to the user; the seek is sent once the drag ends. The controls hide themselves only while
 * playing and come back whenever playback stops. Subclass views are wired on attach, because a
 * subclass finds them only after this constructor returns.
 */
package com.galdefen.lib.video.playback.cvplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galdefen.lib.video.playback.PlayerControllerViewModel;
import com.galdefen.lib.video.playback.VideoDocType;
import com.galdefen.lib.video.playback.cvplayer.view.CVPlayButton;
import com.galdefen.lib.video.videoPoint.ManagementSeekBar;

import java.util.Locale;

/**
 * Player controls over the video: a touch layer (tap shows or hides the controls, double tap plays
 * or pauses, a horizontal drag seeks when enabled), play button, seek bar and times. Every action
 * goes to the {@link PlayerControllerViewModel}; what it reports comes back through
 * {@link IPlayerControllerView}. Subclasses give the layout and its views.
 */
public abstract class AbstractPlayerView extends FrameLayout implements IPlayerControllerView {
    /**
     * Milliseconds from the controls appearing to their auto-hide.
     */
    private static final long HIDE_DELAY = 5000;

    public interface OnViewEventListener {
        void onFullScreenClick(View view);

        void onCloseButtonClick(View view);
    }

    protected OnViewEventListener onViewEventListener;
    protected final PlayerControllerViewModel playerViewModel;
    private final boolean autoHideController;
    private boolean scrollGestureEnable;
    /**
     * Starts true because the inflated controls are visible.
     */
    private boolean controllerShowing = true;
    private boolean trackingSeek;
    /**
     * True for both Playing and Buffing, so auto-hide keeps running while the video buffers.
     */
    private boolean playing;
    private long duration;
    /**
     * Last reported position in ms; a touch-layer drag starts from it.
     */
    private long position;
    /**
     * -1 while no touch-layer drag is running; otherwise the drag's target in ms, kept within
     * 0..duration.
     */
    private long scrollSeekPosition = -1;
    private final View touchLayer;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hideController();
        }
    };

    public AbstractPlayerView(Context context, PlayerControllerViewModel playerViewModel, boolean autoHideController) {
        super(context);
        this.playerViewModel = playerViewModel;
        this.autoHideController = autoHideController;
        // The layout is inflated first and the touch layer is then inserted at index 0, so it sits
        // under every control. Controls take touches where they overlap it, and the layer gets the
        // rest.
        inflate(context, getControlViewLayoutId(), this);
        touchLayer = new View(context);
        addView(touchLayer, 0, getTouchableViewLayoutParams());
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                // Claiming the down event makes the touch listener return true for it, so the rest
                // of the gesture reaches the detector for taps and scrolls.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(@NonNull MotionEvent e) {
                // A confirmed single tap fires only once a double tap is ruled out, so a double
                // tap does not also toggle the controls.
                if (controllerShowing) {
                    hideController();
                } else {
                    showController();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(@NonNull MotionEvent e) {
                AbstractPlayerView.this.playerViewModel.performDoubleClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
                // e1 may be null. A duration of 0 means it is not yet known, and a width of 0
                // would divide by zero in the step below.
                if (!scrollGestureEnable || e1 == null || duration <= 0 || getWidth() == 0) {
                    return false;
                }
                // The first scroll event of a drag takes the current position as its start and
                // tells the view model a seek has begun.
                if (scrollSeekPosition < 0) {
                    scrollSeekPosition = position;
                    AbstractPlayerView.this.playerViewModel.startSeek();
                }
                // A drag across the whole view moves by a fifth of the video.
                scrollSeekPosition -= (long) (distanceX / getWidth() * duration / 5);
                // Clamped so a drag past either end stops at 0 or at the duration.
                scrollSeekPosition = Math.max(0, Math.min(duration, scrollSeekPosition));
                showProgress(scrollSeekPosition);
                return true;
            }
        });
        touchLayer.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = detector.onTouchEvent(event);
                int action = event.getActionMasked();
                // Lifting or cancelling the touch ends a drag. The seek is sent once, and the
                // sentinel returns to -1 so progress updates move the bar again.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrollSeekPosition >= 0) {
                    AbstractPlayerView.this.playerViewModel.seek(scrollSeekPosition);
                    scrollSeekPosition = -1;
                }
                return handled;
            }
        });
    }

    protected View $(int id) {
        return findViewById(id);
    }

    protected void setScrollGestureEnable(boolean enable) {
        scrollGestureEnable = enable;
    }

    public void setOnViewEventListener(OnViewEventListener listener) {
        onViewEventListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subclasses find their views after this class's constructor, so the controls are wired here.
        getPlayButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playerViewModel.performPlayButtonClick();
            }
        });
        getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the time text follows the thumb; the seek itself is sent when tracking
                // stops.
                if (fromUser) {
                    getCurrentPositionTextView().setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Auto-hide is held off for the whole drag, and scheduleHide checks trackingSeek
                // as well.
                trackingSeek = true;
                removeCallbacks(hideTask);
                playerViewModel.startSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                trackingSeek = false;
                // Progress is in ms, because onShowDuration sets the bar's max to the duration.
                playerViewModel.seek(seekBar.getProgress());
                scheduleHide();
            }
        });
        View switchView = getVideoSwitchView();
        // The switch and close buttons are optional; a subclass may return null for either.
        if (switchView != null) {
            switchView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerViewModel.performSwitchVideoButtonClick();
                }
            });
        }
        View closeButton = getCloseButton();
        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onViewEventListener != null) {
                        onViewEventListener.onCloseButtonClick(v);
                    }
                }
            });
        }
        // Starts the auto-hide countdown when the view appears, if playback is already running.
        scheduleHide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so it cannot run on a detached view.
        removeCallbacks(hideTask);
    }

    private void showController() {
        controllerShowing = true;
        onShowControllerView();
        scheduleHide();
    }

    private void hideController() {
        removeCallbacks(hideTask);
        controllerShowing = false;
        onHideControllerView();
    }

    /**
     * Each call restarts the countdown. A hide is posted only when auto-hide is on, playback is
     * running and no seek-bar drag is active.
     */
    private void scheduleHide() {
        removeCallbacks(hideTask);
        if (autoHideController && playing && !trackingSeek) {
            postDelayed(hideTask, HIDE_DELAY);
        }
    }

    private void showProgress(long position) {
        // Position and duration are ms, cast to int for the bar.
        getSeekBar().setProgress((int) position);
        getCurrentPositionTextView().setText(formatTime(position));
    }

    @Override
    public void onShowVideoInfo(@NonNull PlayItem playItem) {
        TextView title = getTitleTextView();
        if (title != null) {
            title.setText(playItem.getTitle());
        }
    }

    @Override
    public void onShowPlayingState(@NonNull PlayViewState state) {
        playing = state == PlayViewState.Playing.INSTANCE || state == PlayViewState.Buffing.INSTANCE;
        getPlayButton().setPlaying(playing);
        // Error and Complete show the message panel with an action label. Every other state hides
        // the panel with empty text.
        if (state instanceof PlayViewState.Error) {
            onShowPlayerStateMessage(true, state, ((PlayViewState.Error) state).getMessage(), "重试");
        } else if (state == PlayViewState.Complete.INSTANCE) {
            onShowPlayerStateMessage(true, state, "播放结束", "重新播放");
        } else {
            onShowPlayerStateMessage(false, state, "", "");
        }
        // Playing restarts the hide countdown. Any stopped state brings back hidden controls, so a
        // paused, finished or failed video always shows them.
        if (playing) {
            scheduleHide();
        } else if (!controllerShowing) {
            showController();
        }
    }

    @Override
    public void onShowDuration(long duration) {
        this.duration = duration;
        getSeekBar().setMax((int) duration);
        getDurationTextView().setText(formatTime(duration));
    }

    @Override
    public void onPlayProgressUpdate(long position) {
        this.position = position;
        // The position is stored even during a drag, but the bar and text change only when neither
        // drag is active.
        if (!trackingSeek && scrollSeekPosition < 0) {
            showProgress(position);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The buffered percent becomes ms on the bar: a duration of 600000 at 25% gives 150000.
        // Duration is a long, so the product does not overflow int.
        getSeekBar().setSecondaryProgress((int) (duration * percent / 100));
    }

    @Override
    public void onShowToast(@NonNull String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
    }

    @Override
    public void onDocVideoModeChange(@NonNull VideoDocType docType) {
        View switchView = getVideoSwitchView();
        if (switchView != null) {
            // Selected while the video shows, in the large area or the small window.
            switchView.setSelected(docType != VideoDocType.DOC_LARGE_VIDEO_OFF);
        }
    }

    /**
     * Minutes are not wrapped at an hour: 3725000 ms is 3725 s, shown as "62:05".
     */
    static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    protected abstract void onHideControllerView();

    protected abstract void onShowControllerView();

    /**
     * show says whether the message panel is visible. text and buttonText fill it and are empty
     * when it is hidden.
     */
    protected abstract void onShowPlayerStateMessage(boolean show, PlayViewState state, String text, String buttonText);

    protected abstract TextView getCurrentPositionTextView();

    protected abstract TextView getDurationTextView();

    protected abstract TextView getTitleTextView();

    protected abstract ManagementSeekBar getSeekBar();

    protected abstract RecyclerView getTickDotRecycler();

    protected abstract CVPlayButton getPlayButton();

    protected abstract int getControlViewLayoutId();

    protected abstract View getVideoSwitchView();

    protected abstract View getBottomControllerView();

    protected abstract View getCloseButton();

    protected abstract View getTopControllerView();

    protected abstract FrameLayout.LayoutParams getTouchableViewLayoutParams();
}
