/*
 * Wraps the inflated live_lottery_running layout, whose root is a FrameLayout, as a ViewBinding;
 * both inflate overloads end in bind, and getRoot returns that root.
 */
package com.galdefen.lib.video.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galdefen.lib.video.live.R;

/**
 * View binding for the live lottery running layout
 */

public final class LiveLotteryRunningBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    private LiveLotteryRunningBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LiveLotteryRunningBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LiveLotteryRunningBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the root is added explicitly below; parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.live_lottery_running, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LiveLotteryRunningBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The cast throws ClassCastException unless the given view is a FrameLayout.
        return new LiveLotteryRunningBinding((FrameLayout) rootView);
    }
}
