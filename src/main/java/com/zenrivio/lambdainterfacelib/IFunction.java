/*
 * A single-argument function mapping a T value to an R result.
 */
package com.zenrivio.lambdainterfacelib;

@FunctionalInterface
public interface IFunction<T,R>{
    R apply(T t);
}
