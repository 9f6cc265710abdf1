/*
 * Gives typed access to the landscape answer sheet layout, with its close button, title and
 * options list. inflate builds the view and passes it to bind. bind looks up each child by id once
 * and keeps it in a final field, so callers never repeat findViewById.
 */
package com.galdefen.lib.video.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galdefen.lib.video.live.R;

/**
 * View binding for the live answer sheet landscape fragment layout
 */

public final class LiveAnswerSheetLandscapeFragmentBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView closeButton;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final RecyclerView recyclerView;

    private LiveAnswerSheetLandscapeFragmentBinding(@NonNull LinearLayout rootView, @NonNull TextView closeButton,
            @NonNull TextView titleText, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.titleText = titleText;
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LiveAnswerSheetLandscapeFragmentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LiveAnswerSheetLandscapeFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Always inflates unattached and adds the root by hand only when attachToParent is true,
        // so bind always gets the layout root and not the parent. A true flag needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.live_answer_sheet_landscape_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LiveAnswerSheetLandscapeFragmentBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The layout root must be a LinearLayout or this cast throws ClassCastException; children
        // are looked up only inside that root.
        return new LiveAnswerSheetLandscapeFragmentBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.closeButton), rootView.findViewById(R.id.titleText),
                rootView.findViewById(R.id.recyclerView));
    }
}
