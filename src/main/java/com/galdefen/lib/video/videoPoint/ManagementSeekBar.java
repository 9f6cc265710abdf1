/*
 * A SeekBar subclass that adds no behaviour of its own. Its three constructors forward to
 * AppCompatSeekBar, and the two-argument one is the one used when it is inflated from a layout.
 */
package com.galdefen.lib.video.videoPoint;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The player's progress bar.
 */
public class ManagementSeekBar extends AppCompatSeekBar {
    public ManagementSeekBar(Context context) {
        super(context);
    }

    public ManagementSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManagementSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
