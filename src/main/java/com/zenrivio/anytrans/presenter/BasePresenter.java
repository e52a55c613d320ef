package com.zenrivio.anytrans.presenter;

import java.lang.ref.WeakReference;

/**
 * Holds the view a presenter works for between attachView and dettachView. Only a weak reference
 * is kept, so a presenter outliving its screen does not keep the screen in memory.
 */
public class BasePresenter<T> {
    private WeakReference<Object> viewRef;

    public void attachView(Object view) {
        viewRef = new WeakReference<>(view);
    }

    public void dettachView() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
