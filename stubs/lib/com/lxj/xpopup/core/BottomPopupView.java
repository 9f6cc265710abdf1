// Stands in for XPopup's BottomPopupView (com.lxj.xpopup.core): a sheet at the bottom of the activity
// over a dimmed background; a tap outside it dismisses it.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BottomPopupView extends FrameLayout {
    private boolean created;

    public BottomPopupView(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#66000000"));
        setOnClickListener(v -> dismiss());
    }

    protected abstract int getImplLayoutId();

    /** Called once, when the sheet's layout is in place. */
    protected void onCreate() {
    }

    public BottomPopupView show() {
        if (getParent() != null) {
            return this;
        }
        if (!created) {
            FrameLayout sheet = new FrameLayout(getContext());
            sheet.setClickable(true);
            LayoutInflater.from(getContext()).inflate(getImplLayoutId(), sheet, true);
            addView(sheet, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            created = true;
            onCreate();
        }
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((ViewGroup) ((Activity) context).findViewById(android.R.id.content)).addView(this,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
