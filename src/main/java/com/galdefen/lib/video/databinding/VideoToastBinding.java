/*
 * View binding for the toast layout, whose root TextView is also exposed as the message field so
 * callers can set the text.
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

public final class VideoToastBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same TextView object as the root view.
   */
  @NonNull
  public final TextView message;

  private VideoToastBinding(@NonNull TextView rootView, @NonNull TextView message) {
    this.rootView = rootView;
    this.message = message;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is built detached and added by hand when attachToParent is set, so a given parent
    // still supplies layout params. A null parent with attachToParent set to true throws.
    View root = inflater.inflate(R.layout.video_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoToastBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      // The null check is explicit because the NonNull annotation is not enforced at run time.
      throw new NullPointerException("rootView");
    }

    TextView message = (TextView) rootView;

    return new VideoToastBinding((TextView) rootView, message);
  }
}
