/*
 * An IPersist that stores nothing; write just hands each string, in order, to the callback if one
 * is given.
 */
package com.zenrivio.anytrans.sqlite;

import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.List;

public class NotPeristTb implements IPersist {

    @Override
    public void write(List<String> list, IConsumer<String> callback) {
        for (String tmp : list) {
            if (callback != null) {
                callback.accept(tmp);
            }
        }
    }
}
