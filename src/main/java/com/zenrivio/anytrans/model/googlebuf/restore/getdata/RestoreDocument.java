/*
 * Restore handler for documents. insertData returns true for any parsed message, so putData
 * reports success once parsing succeeds.
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;

public class RestoreDocument extends IRestore {
    @Override
    protected boolean insertData(IMBDeviceOuterClass.IMBDevice iMBDevice) {
        return true;
    }
}
