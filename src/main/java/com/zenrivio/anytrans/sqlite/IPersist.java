/*
 * Writes a batch of string records, reporting each one through a consumer.
 */
package com.zenrivio.anytrans.sqlite;

import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.List;

public interface IPersist {
    void write(List<String> data, IConsumer<String> consumer);
}
