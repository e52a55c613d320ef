/*
 * A callback taking two values of separate types; its single abstract method allows lambdas.
 */
package com.zenrivio.lambdainterfacelib;

/*
    IConsumerSecond 函数式接口——》消费（使用）两个参数
 */
public interface IConsumerSecond<T,R> {
    void accept(T t,R r);
}
