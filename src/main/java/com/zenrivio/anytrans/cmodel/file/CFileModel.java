/*
 * Lists files through FileModel, deletes a file by path, sends file paths to a connected device
 * and reports file counts from FileOperaDb. list runs internalList through RxJavaUtil.syncRun: the
 * request is serialized to JSON, passed to FileModel.list, and the JSON reply is parsed back into
 * FileMetaData. transfer looks up the target's Wi-Fi address, then sends each path in turn through
 * TransferCore and forwards every ProgressData to the caller. The cancel flag shared by transfer
 * and cancelTransfer stops the send loop at the next path.
 */
package com.zenrivio.anytrans.cmodel.file;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.cmodel.common.TransferCore;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.db.FileOperaDb;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.model.common.IModel;
import com.zenrivio.anytrans.model.file.FileModel;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CFileModel implements ICFileModel<List<FileMetaData>> {
    private static final String TAG = CFileModel.class.getName();
    /**
     * Set to true only by cancelTransfer and read by transfer before each path; this class never
     * clears it, so it stays set for the rest of this instance's life.
     */
    private boolean cancel;

    @Override
    public void list(FileListRequestData requestData, IConsumer<List<FileMetaData>> consumer) {
        RxJavaUtil<List<FileMetaData>> rxJavaUtil = new RxJavaUtil<>();
        // internalList runs inside syncRun's producer, and its list is relayed to the caller's
        // consumer; null consumers are skipped at both steps.
        rxJavaUtil.syncRun(requestData, (p, rxConsumer) -> {
                    internalList(requestData, data -> {
                        if (rxConsumer != null) {
                            rxConsumer.accept(data);
                        }
                    });
                }
                , (List<FileMetaData> r) -> {
                    if (consumer != null) {
                        consumer.accept(r);
                    }
                }
        );
    }

    private void internalList(FileListRequestData requestData, IConsumer<List<FileMetaData>> consumer) {
        IModel iModel = new FileModel();
        RequestData request = new RequestData();
        Gson gson = new Gson();
        // FileModel.list takes a generic RequestData, so the typed request travels as its Gson
        // JSON form.
        request.setJson(gson.toJson(requestData));
        ResponseData responseData = iModel.list(request);
        // Both a null response and an empty JSON string end as an empty list, so the caller gets a
        // list rather than no call at all.
        if (responseData == null) {
            if (consumer != null) {
                consumer.accept(new ArrayList<>());
            }
            return;
        }
        String jsonString = responseData.getJsonString();
        if (TextUtils.isEmpty(jsonString)) {
            if (consumer != null) {
                consumer.accept(new ArrayList<>());
            }
            return;
        }
        // The anonymous TypeToken subclass keeps the generic argument FileMetaData at runtime,
        // which Gson needs to build ResponseListData<FileMetaData> instead of raw maps.
        ResponseListData<FileMetaData> listData = gson.fromJson(jsonString, new TypeToken<ResponseListData<FileMetaData>>() {
        }.getType());
        if (consumer != null) {
            consumer.accept(listData.getDataList());
        }
    }


    @Override
    public void delete(DeleteRequestModel requestModel) {
        // The request id is used directly as the file path; a failure is logged and not rethrown,
        // so the caller gets no signal of it.
        String path = requestModel.getId();
        try {
            FileUtil.delete(path);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "delete file ex:" + ex.getMessage());
        }
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {

    }

    @Override
    public List<FileMetaData> getFileList(String id) {
        return null;
    }


    @Override
    public void transfer(TaskCommonInfo targetInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> consumer) {
        if (transferEntities == null || transferEntities.size() == 0) {
            return;
        }
        // Only the first TransferEntity is read; a null or empty list, null paths, or no Wi-Fi
        // data for the device ends the call without any progress report.
        TransferEntity transferEntity = transferEntities.get(0);
        List<String> paths = transferEntity.getPaths();
        if (paths == null) {
            return;
        }
        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(targetInfo.getDeviceId());
        if (wifiConnectionData == null) {
            return;
        }

        // One upload URL, built from the target's IP and "/fileupload", is shared by every path.
        String url = UrlUtil.getAddress(wifiConnectionData.getIp(), "/fileupload", false);
        TransferCore transferCore = new TransferCore();

        for (String path : paths) {
            // Each path has its own try, so an exception while sending one file is logged and the
            // loop goes on to the next.
            try {
                // Checked once per path, so a cancel takes effect at the next path.
                if (cancel) {
                    break;
                }
                SendBean sendBean = new SendBean();
                sendBean.setAlbumId("phonetransfer_files_albumId");
                sendBean.setPath(path);
                sendBean.setUrl(url);
                sendBean.setType("other");
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                transferCore.send(targetInfo, progressData, p -> {
                    if (consumer != null) {
                        consumer.accept(p);
                    }
                });
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "transport photo ex:" + ex.getMessage());
            }
        }
        // Empties the caller's path list once the loop ends, including after a cancel.
        paths.clear();
    }

    @Override
    public void cancelTransfer() {
        cancel = true;

    }

    @Override
    public StatisticalResult statistical() {
        IOperaDb<FileMetaData> iOperaDb = new FileOperaDb();
        StatisticalResult result = new StatisticalResult();
        try {
            // counts[0] is the file count and counts[1] the total size; on any exception the
            // result is returned with the values it had when created.
            long[] counts = iOperaDb.getCount();
            result.setCount(counts[0]);
            result.setSize(counts[1]);
        } catch (SecurityException ex) {
            LogMessagerUtil.logERROR(TAG, "get files count security ex:" + ex.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get files count  ex:" + ex.getMessage());
        }
        return result;
    }


    @Override
    public InputStream thumbnail(String id) {
        return null;
    }
}
