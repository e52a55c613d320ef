/*
 * Exports the call log grouped by phone number. Each CallLogBean becomes a History entry, entries
 * that share a number are collected into one IMBCallContact, and all contacts are serialized in
 * one IMBDevice message returned as an in-memory stream.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.bean.CallLogBean;
import com.zenrivio.anytrans.db.CallLogOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackupCallLog {

    public InputStream getCallLog() {
        List<IMBDeviceOuterClass.IMBCallContact> list = new ArrayList<>();
        List<CallLogBean> callLogBeans = new CallLogOperaDb().queryAll();
        // call history entries grouped by phone number
        Map<String, List<IMBDeviceOuterClass.IMBCallContact.History>> maps = new HashMap<>();
        // A null query result yields a device message with no call contacts.
        if (callLogBeans != null) {
            for (CallLogBean callLogBean : callLogBeans) {
                IMBDeviceOuterClass.IMBCallContact.History.Builder history = IMBDeviceOuterClass.IMBCallContact.History.newBuilder();
                history.setHDate(callLogBean.getDate())
                        .setHPhoneNumber(callLogBean.getPhoneNumber() == null ? "" : callLogBean.getPhoneNumber())
                        .setHDuration(callLogBean.getDuration())
                        .setHId(callLogBean.getId())
                        .setHName(callLogBean.getCachedName() == null ? "" : callLogBean.getCachedName())
                        .setHType(callLogBean.getType());
                // The raw phone number is the key, so calls with a null number are grouped under
                // the null key, even though their History entries store the number as "".
                if (!maps.containsKey(callLogBean.getPhoneNumber()))
                    maps.put(callLogBean.getPhoneNumber(), new ArrayList<>());
                maps.get(callLogBean.getPhoneNumber()).add(history.build());
            }
        }
        // Contact order follows HashMap iteration, which is unspecified. The name and number come
        // from the first history entry in each group, and the count is the group size: three calls
        // from one number and one from another give counts 3 and 1.
        Set<String> key = maps.keySet();
        for (String k : key) {
            IMBDeviceOuterClass.IMBCallContact.Builder builder = IMBDeviceOuterClass.IMBCallContact.newBuilder();
            builder.setCcName(maps.get(k).get(0).getHName() == null ? "" : maps.get(k).get(0).getHName())
                    .setCcPhoneNumber(maps.get(k).get(0).getHPhoneNumber() == null ? "" : maps.get(k).get(0).getHPhoneNumber())
                    .setCcCount(maps.get(k).size())
                    .addAllHistory(maps.get(k));
            list.add(builder.build());
        }
        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.newBuilder().addAllCallContact(list).build();
        return new ByteArrayInputStream(device.toByteArray());
    }
}
