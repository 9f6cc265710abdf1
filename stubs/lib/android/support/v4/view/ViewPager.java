// Stands in for the Android support library class of the same name that SmartRefreshLayout 2.1.0 (published un-jetified) refers to: it maps to its AndroidX counterpart.
package android.support.v4.view;

import android.content.Context;

public class ViewPager extends androidx.viewpager.widget.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }
}
