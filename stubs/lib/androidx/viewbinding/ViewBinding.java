// Stands in for androidx.viewbinding.ViewBinding (the viewbinding artifact is not served).
package androidx.viewbinding;

public interface ViewBinding {
    android.view.View getRoot();
}
