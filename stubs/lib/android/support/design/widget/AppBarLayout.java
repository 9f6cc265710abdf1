// Stands in for the Android support library class of the same name that SmartRefreshLayout 2.1.0 (published un-jetified) refers to: it maps to its AndroidX counterpart.
package android.support.design.widget;

import android.content.Context;

public class AppBarLayout extends com.google.android.material.appbar.AppBarLayout {
    public AppBarLayout(Context context) {
        super(context);
    }

    public interface OnOffsetChangedListener extends com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener {
    }
}
