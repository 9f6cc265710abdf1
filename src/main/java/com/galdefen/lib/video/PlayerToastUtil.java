/*
 * Shows centered toasts through one shared Toast, so each message reuses it and replaces its text
 * rather than making a new one. Null or empty messages are ignored.
 */
package com.galdefen.lib.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.galdefen.android.framework.util.AppExecutors;

public class PlayerToastUtil {

    private static Toast toast;

    public static void showToast(Context context, CharSequence message) {
        showToast(context, message, true);
    }

    public static void showToast(Context context, CharSequence message, boolean isShortDuration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        AppExecutors.checkMainThread();

        if (toast == null) {
            // The application context keeps the static Toast from holding the caller's context.
            // The duration is fixed on first use, and later calls only change the text.
            toast = Toast.makeText(context.getApplicationContext(), message,
                    isShortDuration ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.setText(message);

        toast.show();
    }
}
