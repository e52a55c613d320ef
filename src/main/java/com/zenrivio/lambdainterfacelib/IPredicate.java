/*
 * Tests one value of type T and answers true or false.
 */
package com.zenrivio.lambdainterfacelib;

@FunctionalInterface
public interface IPredicate<T> {
    boolean test(T t);
}
