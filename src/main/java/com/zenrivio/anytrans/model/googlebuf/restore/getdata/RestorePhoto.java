/*
 * Photo restore step whose insertData ignores the device data and always returns true.
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;

public class RestorePhoto extends IRestore {

    @Override
    protected boolean insertData(IMBDeviceOuterClass.IMBDevice imbDevice) {
        return true;
    }


}
