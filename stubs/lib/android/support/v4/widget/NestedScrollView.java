// Stands in for the Android support library class of the same name that SmartRefreshLayout 2.1.0 (published un-jetified) refers to: it maps to its AndroidX counterpart.
package android.support.v4.widget;

import android.content.Context;

public class NestedScrollView extends androidx.core.widget.NestedScrollView {
    public NestedScrollView(Context context) {
        super(context);
    }
}
