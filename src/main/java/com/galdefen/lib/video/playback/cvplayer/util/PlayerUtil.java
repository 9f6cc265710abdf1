/*
 * Converts density-independent pixels to pixels for the current display.
 */
package com.galdefen.lib.video.playback.cvplayer.util;

import android.content.Context;

public final class PlayerUtil {
    private PlayerUtil() {
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values, e.g. 10
        // dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
