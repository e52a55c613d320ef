/*
 * Wraps a listener so that network updates can be forwarded: notify passes each
 * AndroidInternetInfo straight to it.
 */
package com.zenrivio.anytrans.model.connection;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 *
 *
 * 网络观察者
 */
public class InternetObserver {
    private IConsumer<AndroidInternetInfo> listener;

    public InternetObserver(IConsumer<AndroidInternetInfo> listener) {
        this.listener = listener;

    }

    public void notify(AndroidInternetInfo info) {
        listener.accept(info);
    }


}
