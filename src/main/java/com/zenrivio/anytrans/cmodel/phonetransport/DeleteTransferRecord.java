/*
 * Removes one transfer group's records from SQLite and, when asked, the received files on disk.
 * delete checks the group id and catches failures. internalDelete either drops the history and
 * session rows straight away, or first collects received file paths and hands them to a
 * DeleteAsync whose callbacks delete each file and then the rows. The consumer gets the group id
 * when rows are removed, and an empty string on a blank id or an exception. deleteDevice is
 * separate and removes a device row by id.
 */
package com.zenrivio.anytrans.cmodel.phonetransport;

import android.content.Context;

import com.zenrivio.anytrans.sqlite.DeviceDb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.TransferSessionTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.viewmodel.expore.DeleteAsync;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.util.TextUtil;

public class DeleteTransferRecord {
    private static final String TAG = DeleteRequestModel.class.getName();
    /**
     * Context handed to DeleteAsync; this class does not use it otherwise.
     */
    private Context mCtx;

    public DeleteTransferRecord(Context ctx) {
        this.mCtx = ctx;
    }


    public void deleteDevice(String deviceId) {
        // Passes null as the column name, unlike the group deletes below, which name "groupId".
        SqliteClientManager.getInstance().delete(new DeviceDb(), null, deviceId + "");
    }

    private void deleteTransferHistory(String groupId) {
        SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "groupId", groupId);
    }

    private void deleteSession(String groupId) {
        SqliteClientManager.getInstance().delete(new TransferSessionTb(), "groupId", groupId);
    }

    private Map<Integer, String> getReceivedFilePaths(String groupId) {
        Map<Integer, String> map = new HashMap<>();
        try {
            List<TransferHistoryBean> transferHistoryBeans = SqliteClientManager.getInstance().query(new TransferHistoryTb(), "0", "100000", "groupId", groupId);
            if (transferHistoryBeans != null) {
                // index counts every history row, sent ones included, so keys match row positions
                // and can skip numbers: rows sent, received, received give keys 1 and 2.
                int index = 0;
                // only received files are deleted from disk
                for (TransferHistoryBean transferHistoryBean : transferHistoryBeans) {
                    if (transferHistoryBean.getSend() != 1) {
                        map.put(index, transferHistoryBean.getPath());
                    }
                    index++;
                }
                transferHistoryBeans.clear();
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "prepare selectedItems ex:" + e.getMessage());
        }
        // On a query exception the map is returned as built up to that point, which may be empty.
        return map;
    }

    public void delete(Boolean deleteFile, String groupId, IConsumer<String> consumer) {
        // A blank group id reports an empty string and touches nothing; the same empty string also
        // signals a caught exception below.
        if (TextUtil.isEmpty(groupId)) {
            if (consumer != null) {
                consumer.accept("");
            }
            return;
        }
        try {
            internalDelete(deleteFile, groupId, consumer);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "delete file transfer history  ex:" + ex.getMessage());
            if (consumer != null) {
                consumer.accept("");
            }
        }

    }

    private void internalDelete(Boolean deleteFile, String groupId, IConsumer<String> deleteComplete) {
        // A null deleteFile throws NullPointerException on unboxing here, which delete catches and
        // reports as an empty string.
        if (!deleteFile) {
            deleteTransferHistory(groupId);
            deleteSession(groupId);
            if (deleteComplete != null) {
                deleteComplete.accept(groupId);
            }
            return;
        }
        Map<Integer, String> selectedItems = getReceivedFilePaths(groupId);
        // With no received files on record, the rows are removed and the consumer is told at once.
        if (selectedItems.size() == 0) {
            deleteTransferHistory(groupId);
            deleteSession(groupId);
            if (deleteComplete != null) {
                deleteComplete.accept(groupId);
            }
        }
        DeleteAsync deleteAsync = new DeleteAsync(mCtx, selectedItems) {
            @Override
            public void complete() {
                // Runs once the async delete finishes, and removes the group's history and session rows.
                deleteTransferHistory(groupId);
                deleteSession(groupId);
                if (deleteComplete != null) {
                    deleteComplete.accept(groupId);
                }
            }


            @Override
            public void deleteConfirm() {

            }

            @Override
            public void delete(int index) {
                // Looks up the path by the same possibly sparse index keys built in
                // getReceivedFilePaths.
                FileUtil.delete(selectedItems.get(index));
            }
        };
        deleteAsync.setAsk(false);
        deleteAsync.ensureDelete();
    }
}
