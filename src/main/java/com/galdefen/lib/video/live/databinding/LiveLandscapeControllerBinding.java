/*
 * Holds typed references to the views of the landscape controller overlay. inflate creates the
 * layout and hands it to bind, which resolves every child by id once. The references then stay in
 * public final fields for the life of the binding.
 */
package com.galdefen.lib.video.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.galdefen.lib.video.live.R;

/**
 * View binding for the live landscape controller layout
 */

public final class LiveLandscapeControllerBinding implements ViewBinding {

    @NonNull
    private final FrameLayout rootView;

    /**
     * Typed as plain View, so any view class can carry this id in the layout.
     */
    @NonNull
    public final View container;

    @NonNull
    public final TextView backButton;

    @NonNull
    public final TextView answerSheetLandscapeButton;

    @NonNull
    public final TextView landscapeShortcut1;

    @NonNull
    public final TextView landscapeShortcut2;

    @NonNull
    public final TextView landscapeFlower;

    @NonNull
    public final ImageView landscapeShowVideo;

    @NonNull
    public final TextView recommend;

    @NonNull
    public final ImageView danMuStateView;

    @NonNull
    public final TextView wechat;

    @NonNull
    public final TextView openAnswerSheetTip;

    @NonNull
    public final TextView showVideoTip;

    /**
     * Parameters arrive in the order bind passes them. Many adjacent TextView parameters mean a
     * swapped pair would still compile, so the constructor and bind must change together.
     */
    private LiveLandscapeControllerBinding(@NonNull FrameLayout rootView, View container, TextView backButton,
            TextView answerSheetLandscapeButton, TextView landscapeShortcut1, TextView landscapeShortcut2,
            TextView landscapeFlower, ImageView landscapeShowVideo, TextView recommend, ImageView danMuStateView,
            TextView wechat, TextView openAnswerSheetTip, TextView showVideoTip) {
        this.rootView = rootView;
        this.container = container;
        this.backButton = backButton;
        this.answerSheetLandscapeButton = answerSheetLandscapeButton;
        this.landscapeShortcut1 = landscapeShortcut1;
        this.landscapeShortcut2 = landscapeShortcut2;
        this.landscapeFlower = landscapeFlower;
        this.landscapeShowVideo = landscapeShowVideo;
        this.recommend = recommend;
        this.danMuStateView = danMuStateView;
        this.wechat = wechat;
        this.openAnswerSheetTip = openAnswerSheetTip;
        this.showVideoTip = showVideoTip;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LiveLandscapeControllerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LiveLandscapeControllerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates unattached and adds the root by hand only when attachToParent is true, so bind
        // always receives the layout root. A true flag needs a non-null parent.
        View root = inflater.inflate(R.layout.live_landscape_controller, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LiveLandscapeControllerBinding bind(View rootView) {
        // Fails at once with a message naming rootView rather than later inside findViewById.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root must be a FrameLayout. findViewById's generic result is cast to each parameter
        // type, so a child whose real class differs, such as a TextView where an ImageView is
        // expected, throws ClassCastException here.
        return new LiveLandscapeControllerBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.container), rootView.findViewById(R.id.backButton),
                rootView.findViewById(R.id.answerSheetLandscapeButton), rootView.findViewById(R.id.landscapeShortcut1),
                rootView.findViewById(R.id.landscapeShortcut2), rootView.findViewById(R.id.landscapeFlower),
                rootView.findViewById(R.id.landscapeShowVideo), rootView.findViewById(R.id.recommend),
                rootView.findViewById(R.id.danMuStateView), rootView.findViewById(R.id.wechat),
                rootView.findViewById(R.id.openAnswerSheetTip), rootView.findViewById(R.id.showVideoTip));
    }
}
