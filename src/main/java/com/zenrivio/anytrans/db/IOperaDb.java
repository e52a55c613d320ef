/*
 * Declares the data access contract for one record type: full and paged listing, single lookup,
 * delete by string, erase, and a count-and-size pair.
 */
package com.zenrivio.anytrans.db;

import java.util.List;

/*
 Data access
 */
public interface IOperaDb<T> {

    List<T> queryAll();

    /**
     * Implementations that do not override this overload return null.
     */
    default List<T> pageQurery(String selection, String selectionArgs, String sortOrder, long type) {
        return null;
    }

    List<T> pageQurery(String selection, String selectionArgs, String sortOrder);

    T qurery(String selection, String selectionArgs);

    boolean delete(String deleteStr);

    boolean erase();

    /**
     * @return count in 0 index, size in 1 index
     */
    default long[] getCount() {
        long[] resultValues = new long[2];
        resultValues[0] = 0L;
        resultValues[1] = 0L;
        return resultValues;
    }

}
