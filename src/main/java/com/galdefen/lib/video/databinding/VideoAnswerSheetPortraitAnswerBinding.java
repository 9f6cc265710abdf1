/*
 * View binding for a layout whose root is a single TextView, giving typed access to it after
 * inflating the layout or binding an existing view.
 */
package com.galdefen.lib.video.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galdefen.lib.video.R;

public final class VideoAnswerSheetPortraitAnswerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private VideoAnswerSheetPortraitAnswerBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoAnswerSheetPortraitAnswerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoAnswerSheetPortraitAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the parent only supplies layout params, then adds the view
    // when asked. Passing attachToParent as true with a null parent throws.
    View root = inflater.inflate(R.layout.video_answer_sheet_portrait_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoAnswerSheetPortraitAnswerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with ClassCastException if the layout root is not a TextView.
    return new VideoAnswerSheetPortraitAnswerBinding((TextView) rootView);
  }
}
