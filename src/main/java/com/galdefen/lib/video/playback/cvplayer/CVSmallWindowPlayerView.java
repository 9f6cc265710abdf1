/*
 * Small-window player controller view. Its constructor binds the controls from
 * pb_view_small_window_player and hands them to the base class through the getter overrides.
 * Showing and hiding the controller slides the bottom bar and fades a background view. A
 * full-screen click is forwarded to onViewEventListener. The state-message action button always
 * routes to the view model's play-button handler. The close button, title and top controller
 * getters return null because this layout has none of them.
 */
package com.galdefen.lib.video.playback.cvplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdefen.lib.video.playback.PlayerControllerViewModel;
import com.galdefen.lib.video.playback.R;
import com.galdefen.lib.video.playback.cvplayer.util.PlayerUtil;
import com.galdefen.lib.video.playback.cvplayer.view.CVPlayButton;
import com.galdefen.lib.video.videoPoint.ManagementSeekBar;

public class CVSmallWindowPlayerView extends AbstractPlayerView {

    public static final float FOUR_RATIO_THREE    = 4f / 3f;
    public static final float SIXTEEN_RATIO_NINE  = 16f / 9f;
    private static final String TAG = "CVSmallWindowPlayerView";
    private ViewGroup mViewGroupBottom;
    private View      mIbFullScreen;
    private ManagementSeekBar mSeekBar;
    private View                 stateParent;
    private TextView             tvMessage;
    private TextView             actionButton;
    private TextView             mCurrentPositionTextView;
    private TextView             mDurationTextView;
    private FrameLayout.LayoutParams mTouchableViewLayoutParams;
    private View             switchVideoButton;
    private RecyclerView     tickRecycler;
    /**
     * Holds the last video size reported, so a layout pass is requested only when the size
     * actually changes.
     */
    private int              mVideoWidth, mVideoHeight;
    private final View backgroundView;

    public CVSmallWindowPlayerView(Context context, PlayerControllerViewModel playerViewModel) {
        super(context, playerViewModel, true);
        setScrollGestureEnable(true);
        stateParent = $(R.id.message_layout);
        tvMessage = (TextView) $(R.id.tv_message);
        actionButton = (TextView) $(R.id.action_button);

        mViewGroupBottom = (ViewGroup) $(R.id.bottom);
        mIbFullScreen = $(R.id.ib_full_screen);
        mSeekBar = findViewById(R.id.seek_bar);
        switchVideoButton = $(R.id.ib_switch_video);
        tickRecycler = (RecyclerView) $(R.id.tick_recycler);
        backgroundView = $(R.id.background);


        mViewGroupBottom.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 拦截BottomController上的点击事件不让他传播到TouchLayer
                return true;
            }
        });


        mIbFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be unset, in which case the click is dropped.
                if (onViewEventListener != null) {
                    onViewEventListener.onFullScreenClick(v);
                }
            }
        });
    }

    /**
     * Hides over 200 ms. The bar slides 100 dp down and is then set GONE, while the background
     * fades to alpha 0 and is then set GONE. Any running animation is cancelled first. The end
     * actions run only if the animation finishes, so a show() that cancels this midway keeps both
     * views visible.
     */
    private void animHideController() {
        mViewGroupBottom.animate().cancel();
        mViewGroupBottom.animate()
                .withLayer()
                .setDuration(200)
                .translationY(PlayerUtil.dip2px(getContext(), 100))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mViewGroupBottom.setVisibility(GONE);
                    }
                })
                .start();

        backgroundView.animate().cancel();
        backgroundView.animate().setDuration(200).alpha(0f).withEndAction(new Runnable() {
            @Override public void run() {
                backgroundView.setVisibility(GONE);
            }
        }).start();
    }

    private void animShowController() {
        // The bar must be visible before animating, otherwise the slide-in would not be drawn.
        mViewGroupBottom.setVisibility(VISIBLE);

        mViewGroupBottom.animate().cancel();
        // Translation is reset to 100 dp so the slide always starts from fully off-screen, even if
        // a hide was interrupted partway.
        mViewGroupBottom.setTranslationY(PlayerUtil.dip2px(getContext(), 100));
        mViewGroupBottom.animate()
                .withLayer()
                .setDuration(200)
                .translationY(0)
                .start();

        backgroundView.animate().cancel();
        backgroundView.setVisibility(VISIBLE);
        // The fade starts from the background's current alpha, which is 0 after a completed hide.
        backgroundView.animate().setDuration(200).alpha(1f).start();
    }

    @Override
    protected void onHideControllerView() {
        animHideController();
    }

    @Override
    protected void onShowControllerView() {
        animShowController();
    }

    @Override
    protected void onShowPlayerStateMessage(boolean show, IPlayerControllerView.PlayViewState state, String text, String buttonText) {
        // Visibility follows show, but the text and the click listener are updated even when
        // hiding. A new listener replaces the old one on every call.
        stateParent.setVisibility(show ? VISIBLE : GONE);
        tvMessage.setText(text);
        actionButton.setText(buttonText);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerViewModel.performPlayButtonClick();
            }
        });
    }

    @Override
    protected TextView getCurrentPositionTextView() {
        // The view is looked up once and then cached.
        if (mCurrentPositionTextView == null) {
            mCurrentPositionTextView = findViewById(R.id.tv_current_time);
        }
        return mCurrentPositionTextView;
    }

    @Override
    protected TextView getDurationTextView() {
        if (mDurationTextView == null) {
            mDurationTextView = findViewById(R.id.tv_duration);
        }
        return mDurationTextView;
    }

    @Override
    protected ManagementSeekBar getSeekBar() {
        return mSeekBar;
    }

    @Override
    protected RecyclerView getTickDotRecycler() {
        return tickRecycler;
    }

    @Override
    protected CVPlayButton getPlayButton() {
        // Unlike the text views, the play button is looked up again on every call.
        return findViewById(R.id.ib_play);
    }

    @Override
    protected int getControlViewLayoutId() {
        return R.layout.pb_view_small_window_player;
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        super.onVideoSizeChange(width, height);
        // super is notified every time, but requestLayout runs only when width or height differs
        // from the stored size. For example, 1280x720 reported twice triggers one layout.
        if (width != mVideoWidth || height != mVideoHeight) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected View getVideoSwitchView() {
        return switchVideoButton;
    }

    /**
     * 小屏模式播放器在中间
     */
    @Override
    protected FrameLayout.LayoutParams getTouchableViewLayoutParams() {
        // The params are created on first use and reused afterwards. They are MATCH_PARENT and
        // centered, with 5 dp top and bottom margins and 10 dp side margins, converted from dp to
        // px for this context.
        if (mTouchableViewLayoutParams == null) {
            mTouchableViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTouchableViewLayoutParams.gravity = Gravity.CENTER;
            mTouchableViewLayoutParams.topMargin = PlayerUtil.dip2px(getContext(), 5);
            mTouchableViewLayoutParams.bottomMargin = PlayerUtil.dip2px(getContext(), 5);
            mTouchableViewLayoutParams.leftMargin = PlayerUtil.dip2px(getContext(), 10);
            mTouchableViewLayoutParams.rightMargin = PlayerUtil.dip2px(getContext(), 10);
        }
        return mTouchableViewLayoutParams;
    }

    @Override
    protected View getBottomControllerView() {
        return mViewGroupBottom;
    }

    @Override
    protected View getCloseButton() {
        // This layout has no close button, title view or top controller, so these three getters
        // return null.
        return null;
    }

    @Override
    protected TextView getTitleTextView() {
        return null;
    }

    @Override
    protected View getTopControllerView() {
        return null;
    }
}
