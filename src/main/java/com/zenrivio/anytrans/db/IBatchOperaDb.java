/*
 * Declares batch deletion from one string of ids together with a consumer typed by the record.
 */
package com.zenrivio.anytrans.db;

import com.zenrivio.lambdainterfacelib.IConsumer;

public interface IBatchOperaDb<T> {

    boolean batchDelete(String idCollectionStr, IConsumer<T> qureryFunc);

}
