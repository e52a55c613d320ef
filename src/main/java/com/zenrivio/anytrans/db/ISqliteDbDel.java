/*
 * Declares one delete taking a single string and returning whether it succeeded.
 */
package com.zenrivio.anytrans.db;

public interface ISqliteDbDel {

    boolean deleteMultipleConditions(String deleteStr);

}
