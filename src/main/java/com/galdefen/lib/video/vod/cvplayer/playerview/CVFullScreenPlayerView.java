package com.galdefen.lib.video.vod.cvplayer.playerview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

/**
 * The player filling its screen. showTitle shows the video title in the top bar; landscape turns
 * the activity to landscape while the view is attached. From a layout both are on.
 */
public class CVFullScreenPlayerView extends AbstractPlayerView {
    private final boolean landscape;

    public CVFullScreenPlayerView(Context context, boolean showTitle, boolean landscape) {
        super(context, null);
        this.landscape = landscape;
        setTitleVisible(showTitle);
    }

    public CVFullScreenPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.landscape = true;
    }

    @Override
    protected int getLayoutId() {
        return com.galdefen.lib.video.R.layout.video_cv_full_screen_player;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (landscape && context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }
}
