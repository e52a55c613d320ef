/*
 * Declares inserting and updating one record, each returning whether it succeeded.
 */
package com.zenrivio.anytrans.db;

public interface IExOperaDb<T> {

    boolean insert(T source);

    boolean update(T source);

}
