/*
 * Defines generic table access. Implementations must supply createTb, insert, the paged query,
 * delete and the single-record query. insertTransaction, the three-argument query, the update
 * forms and queryAll have defaults that return false, null or -1, or do nothing.
 */
package com.zenrivio.anytrans.sqlite;

import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.List;
import java.util.Map;

public interface ISqlite<T>
{
    void createTb();

    long insert(T data);

    default boolean insertTransaction(List<T> list){
        return false;
    }

    default List<T> query(String key, String selectionKey, String selectionArg){
        return null;
    }

    /**
     * offset and limit page the results, and selectionArg filters them. How key is used is left to
     * each implementation.
     */
    List<T> query(String offset, String limit, String key, String selectionArg);

    int delete(String key, String value);

    default int update(String updataKey, String selectionKey, String selection, String updateValue)
    {
        return -1;
    }

    default int update(String updataKey, String selectionKey, Map<String,String> map)
    {
        return -1;
    }

    default int update(String selectionKey, Map<String,String> map)
    {
        return -1;
    }

    /**
     * Builds a quoted equality by concatenation: selection("taskId", "t1") gives taskId='t1'.
     */
    default String selection(String key,String value){
        return  key+"="+"'"+value+"'";
    }

    T query(String key,String value);

    default void queryAll(String key, String selectionArg,boolean b, IConsumer<T> consumer){}
}
