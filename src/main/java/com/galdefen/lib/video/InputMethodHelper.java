/*
 * Tracks the soft keyboard height for an activity by watching layout changes of its root view, and
 * publishes that height through LiveData. attach reads the navigation bar height and registers the
 * listener, and no value is posted before that. detach removes the same listener instance. On each
 * layout pass the helper compares the visible display frame with the root height and splits the
 * gap between the navigation bar and the keyboard. The static helpers show or hide the keyboard
 * for a given view.
 */
package com.galdefen.lib.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class InputMethodHelper {

    public static final String LOG_TAG = "InputMethodHelper";

    private final Activity activity;

    /**
     * 键盘高度
     */
    private int softInputHeight = 0;

    /**
     * Navigation bar height in pixels, read once in attach and zero until then.
     */
    private int navigationHeight = 0;

    /**
     * 键盘是否显示
     */
    private boolean isSoftInputShowing = false;

    private boolean isNavigationBarShow = false;

    /**
     * Updated only while the keyboard is shown; it tells whether this pass saw a new height.
     */
    private boolean softInputHeightChanged = false;

    /**
     * Receives the keyboard height when the keyboard appears or its height changes, and 0 when it
     * hides.
     */
    private final MutableLiveData<Integer> imeHeight = new MutableLiveData<>();

    public InputMethodHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 给 activity 添加 layout change 监听
     */
    public void attach() {
        View rootView = activity.findViewById(android.R.id.content).getRootView();
        if (rootView == null) {
            return;
        }
        navigationHeight = getNavigationBarHeight(rootView.getContext());
        rootView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * 给 activity 删除 layout change 监听
     */
    public void detach() {
        final View rootView = activity.findViewById(android.R.id.content).getRootView();
        rootView.removeOnLayoutChangeListener(onLayoutChangeListener);
    }

    @NonNull
    public LiveData<Integer> getImeHeight() {
        return imeHeight;
    }

    /**
     * 监听layout视图变化
     */
    private final View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            View rootView = v.getRootView();
            int rootViewHeight = rootView.getHeight();

            Rect rect = new Rect();
            rootView.getWindowVisibleDisplayFrame(rect);

            // A gap equal to the bar height means only the navigation bar sits below the frame,
            // and a zero gap means nothing does. Any other gap leaves the previous state
            // unchanged.
            if ((rootViewHeight - rect.bottom) == navigationHeight) {
                isNavigationBarShow = true;
            } else if (rootViewHeight - rect.bottom == 0) {
                isNavigationBarShow = false;
            }

            int measure = isNavigationBarShow ? navigationHeight : 0;
            // For example, a root of 2000, a shown bar of 100 and a frame bottom of 1200 give a
            // keyboard height of 2000 - 100 - 1200 = 700.
            int softInputHeightReal = (rootViewHeight - measure) - rect.bottom;

            int retHeight = 0;
            boolean retIsShow = false;
            if (softInputHeightReal > 0) {
                // keyboard is show
                retHeight = softInputHeightReal;
                retIsShow = true;

                if (softInputHeight != softInputHeightReal) {
                    softInputHeightChanged = true;
                    softInputHeight = softInputHeightReal;
                } else {
                    softInputHeightChanged = false;
                }
            }

            // Posts only when the keyboard is shown or hidden, or when its height changes while
            // shown, so repeated layouts with the same keyboard post nothing.
            if (isSoftInputShowing != retIsShow || (retIsShow && softInputHeightChanged)) {
                isSoftInputShowing = retIsShow;
                imeHeight.setValue(retHeight);
                Log.d(LOG_TAG, "inputMethodHeight:" + retHeight);
            }
        }
    };

    //获取导航栏的高度
    private static int getNavigationBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        //获取导航栏高度资源标识
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    public static void showSoftInput(View target) {
        // Both helpers do nothing for a null view or when no input method service is found.
        if (target == null) {
            return;
        }
        Context context = target.getContext();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(target, 0);
        }
    }

    public static void hideSoftInput(View target) {
        if (target == null) {
            return;
        }
        Context context = target.getContext();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
