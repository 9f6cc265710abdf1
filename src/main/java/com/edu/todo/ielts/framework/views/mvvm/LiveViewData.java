package com.edu.todo.ielts.framework.views.mvvm;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.edu.todo.ielts.framework.views.ViewState;

/**
 * A LiveData of {@link ViewData}: loading, data, empty, error and network-error states, set from any
 * thread (off the main thread they are posted).
 */
public class LiveViewData<T> extends MutableLiveData<ViewData<T>> {

    public void setLoading() {
        update(ViewState.LOADING, null, null);
    }

    public void setData(T data) {
        update(ViewState.CONTENT, data, null);
    }

    public void setEmpty() {
        update(ViewState.EMPTY, null, null);
    }

    public void setError() {
        setError(null);
    }

    public void setError(String message) {
        update(ViewState.OTHER_ERROR, null, message);
    }

    public void setNetError() {
        setNetError(null);
    }

    public void setNetError(String message) {
        update(ViewState.NET_ERROR, null, message);
    }

    /** True once data has arrived (the last state is CONTENT). */
    public boolean isLoadSuccess() {
        ViewData<T> value = getValue();
        return value != null && value.getViewState() == ViewState.CONTENT;
    }

    private void update(ViewState state, T data, String message) {
        ViewData<T> value = new ViewData<>(state, data, message);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value);
        } else {
            postValue(value);
        }
    }
}
