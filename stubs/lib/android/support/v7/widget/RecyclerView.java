// Stands in for the Android support library class of the same name that SmartRefreshLayout 2.1.0 (published un-jetified) refers to: it maps to its AndroidX counterpart.
package android.support.v7.widget;

import android.content.Context;

public class RecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }
}
