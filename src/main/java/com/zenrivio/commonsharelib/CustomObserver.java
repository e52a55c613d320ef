/*
 * Wraps an IConsumer. Each pulish hands its value straight to it, so a null consumer fails at the
 * first pulish.
 */
package com.zenrivio.commonsharelib;

import com.zenrivio.lambdainterfacelib.IConsumer;

public class CustomObserver<T> {
    private IConsumer<T> listener;

    public CustomObserver(IConsumer<T> consumer) {
        this.listener = consumer;
    }

    public void pulish(T value) {
        listener.accept(value);
    }
}
