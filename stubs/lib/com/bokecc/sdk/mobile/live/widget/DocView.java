// Stands in for the CC (bokecc) live-video SDK's document view: a plain white area that shows no document.
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class DocView extends View {
    public DocView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.WHITE);
    }
}
