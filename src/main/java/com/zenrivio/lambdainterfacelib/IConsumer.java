/*
 * A callback that consumes one value and returns nothing; CustomObserver.pulish delivers to it.
 */
package com.zenrivio.lambdainterfacelib;

@FunctionalInterface
public interface IConsumer<T> {
    void accept(T t);
}
