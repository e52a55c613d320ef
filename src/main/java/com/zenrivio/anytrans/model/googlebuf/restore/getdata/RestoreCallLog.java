/*
 * Restores call history. Every history entry under every call contact becomes one insert request
 * written through CallLogOperaDb, and insertData returns true after the loops. The grouping by
 * contact is flattened, and only date, duration, number and type are copied.
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.db.CallLogOperaDb;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.List;

public class RestoreCallLog extends IRestore {
    @Override
    protected boolean insertData(IMBDeviceOuterClass.IMBDevice iMBDevice) {
        List<IMBDeviceOuterClass.IMBCallContact> callListContactList = iMBDevice.getCallContactList();
        for (IMBDeviceOuterClass.IMBCallContact callListContact : callListContactList) {
            List<IMBDeviceOuterClass.IMBCallContact.History> list = callListContact.getHistoryList();
            for (IMBDeviceOuterClass.IMBCallContact.History call : list) {
                CalllogInsertRequestData calllogInsertRequestData=new CalllogInsertRequestData();
                calllogInsertRequestData.setDate(call.getHDate());
                calllogInsertRequestData.setDuration(call.getHDuration());
                calllogInsertRequestData.setNumber(call.getHPhoneNumber());
                calllogInsertRequestData.setType(call.getHType());
                // A new database helper is created for each record, and records are inserted one
                // at a time in message order.
                new CallLogOperaDb().insert(calllogInsertRequestData);
            }
        }
        return true;
    }
}
