/*
 * Builds per-device summaries of past transfers from SQLite. The private listDevices reads every
 * device row and groups each device's session rows into a TransferDeviceData keyed by device id.
 * filesSizeAndcount then totals the history rows of each session and drops devices that have none.
 * The public listDevices runs that work through RxJavaUtil.syncRun and passes the map, or null, to
 * the consumer.
 */
package com.zenrivio.anytrans.cmodel.phonetransport;

import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.DeviceDb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.TransferSessionTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.sqlite.model.TransferSessionBean;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.DeviceData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferRecordModel {


    public void listDevices(PageQueryRequestModel requestModel, IConsumer<Map<String, TransferDeviceData>> consumer) {
        RxJavaUtil<Map<String, TransferDeviceData>> rxJavaUtil = new RxJavaUtil<>();
        // The consumer is called on both branches without a null check, so callers must pass one;
        // it gets null when no device rows exist.
        rxJavaUtil.syncRun(requestModel, p -> listDevices(requestModel)
                , r -> {
                    if (r != null) {
                        consumer.accept(r);
                    } else {
                        consumer.accept(null);
                    }
                }
        );
    }

    // fills size and count per session and drops devices without any transfer history
    private void filesSizeAndcount(Map<String, TransferDeviceData> mapData) {

        if (mapData == null) {
            return;
        }
        // Keys to drop are collected first and removed after the loop, because removing from a
        // HashMap while iterating its keySet throws ConcurrentModificationException.
        List<String> removeKey = new ArrayList<>();
        for (String key : mapData.keySet()) {
            TransferDeviceData transferDeviceData = mapData.get(key);
            List<TransferSessionData> transferSessionDatas = transferDeviceData.getTransferSessionDatas();
            boolean haveData = false;
            for (TransferSessionData session : transferSessionDatas) {
                List<TransferHistoryBean> list = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", String.valueOf(session.getGroupId()));
                if (list == null || list.size() == 0) {
                    continue;
                }
                // Sizes of all rows in the group are summed: rows of 10 and 30 give size 40 and
                // count 2. A session with no rows keeps its size and count unset and does not
                // count toward keeping the device.
                long total = 0;
                for (TransferHistoryBean transferHistoryBean : list) {
                    total += transferHistoryBean.getSize();
                }
                session.setSize(total);
                session.setCount(list.size());
                list.clear();
                haveData = true;
            }
            if (!haveData) {
                removeKey.add(key);
            }
        }
        for (String key : removeKey) {
            mapData.remove(key);
        }
    }

    private Map<String, TransferDeviceData> listDevices(PageQueryRequestModel requestModel) {
        List<DeviceData> devices = SqliteClientManager.getInstance().query(new DeviceDb(), null, null, null, null);
        // Null is returned only when there are no devices at all; if every device is dropped
        // later, the map comes back empty instead.
        if (devices == null || devices.size() == 0) {
            return null;
        }
        Map<String, TransferDeviceData> transferDeviceDatas = new HashMap<>();
        for (DeviceData deviceData : devices) {
            List<TransferSessionBean> sessions = SqliteClientManager.getInstance().query(new TransferSessionTb(), null, null, "deviceId", deviceData.getDeviceId());
            // A device without sessions never gets a map entry.
            if (sessions == null || sessions.size() == 0) {
                continue;
            }
            for (TransferSessionBean session : sessions) {
                TransferDeviceData transferDeviceData;
                // The first session of a device creates its entry, taking the device name from
                // that session; later sessions only add their session data.
                if (transferDeviceDatas.containsKey(deviceData.getDeviceId())) {
                    transferDeviceData = transferDeviceDatas.get(deviceData.getDeviceId());
                } else {
                    transferDeviceData = new TransferDeviceData();
                    transferDeviceData.setDeviceName(session.getName());
                    // Long.valueOf throws NumberFormatException if modifytime is not a decimal
                    // number, and the exception is not caught here.
                    transferDeviceData.setModifyTime(Long.valueOf(deviceData.getModifytime()));
                    transferDeviceData.setDeviceId(deviceData.getDeviceId());
                    transferDeviceData.setPlatForm(deviceData.getPlatform());
                    transferDeviceData.setTransferHistorys(new ArrayList<>());
                    transferDeviceData.setTransferSessionDatas(new ArrayList<>());
                    transferDeviceDatas.put(deviceData.getDeviceId(), transferDeviceData);
                }
                TransferSessionData transferSessionData = new TransferSessionData();
                transferSessionData.setDeviceId(deviceData.getDeviceId());
                transferSessionData.setTime(session.getTime());
                transferSessionData.setGroupId(session.getGroupId());
                transferSessionData.setPlatForm(deviceData.getPlatform());
                transferSessionData.setName(session.getName());
                transferDeviceData.getTransferSessionDatas().add(transferSessionData);
            }
        }
        filesSizeAndcount(transferDeviceDatas);
        return transferDeviceDatas;
    }

}
