// Stands in for the Android support library class of the same name that SmartRefreshLayout 2.1.0 (published un-jetified) refers to: it maps to its AndroidX counterpart.
package android.support.design.widget;

import android.content.Context;

public class CoordinatorLayout extends androidx.coordinatorlayout.widget.CoordinatorLayout {
    public CoordinatorLayout(Context context) {
        super(context);
    }
}
