/*
 * Produces a T from no input; its one method allows lambdas.
 */
package com.zenrivio.lambdainterfacelib;

public interface ISupplier<T>{
    T get();
}
