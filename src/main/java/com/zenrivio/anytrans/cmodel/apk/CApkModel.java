/*
 * Lists installed apps, uploads APKs or other files to a connected device, builds app-icon
 * thumbnails and totals app storage. The list query runs on an IO thread through ApkQuery, and its
 * result is delivered to the consumer on the main thread. Both transfer methods decode each path
 * entry from JSON into an ApkTransEntity and wrap it in a SendBean. TransferCore sends it and
 * reports progress back through the consumer. delete and albumList do nothing.
 */
package com.zenrivio.anytrans.cmodel.apk;

import android.graphics.Bitmap;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.cmodel.common.TransferCore;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.model.apk.ApkQuery;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.BitmapSamper;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collection;
import java.util.List;

public class CApkModel extends CMediaBaseModel<List<AppMetaData>> {
    private static final String TAG = CApkModel.class.getName();

    @Override
    public void list(PageQueryRequestModel pageQueryRequestModel, IConsumer<List<AppMetaData>> consumer) {
        // On error the consumer receives null, so a caller can tell a failed query from an empty
        // app list.
        BaseOberver<List<AppMetaData>> observer = new BaseOberver<List<AppMetaData>>() {
            @Override
            public void onNext(List<AppMetaData> appMetaDataList) {
                if (consumer != null) {
                    consumer.accept(appMetaDataList);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (consumer != null) {
                    consumer.accept(null);
                }
            }
        };
        // Any query failure is rethrown with an "rx ex:" prefix; Observable.create routes the
        // thrown exception to onError, so the consumer ends up with null.
        Observable.create((ObservableEmitter<List<AppMetaData>> emitter) -> {
            try {
                emitter.onNext(new ApkQuery().list(AppMetaData.class));
            } catch (Exception e) {
                throw new Exception("rx ex:" + e.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {

    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> entities, IConsumer<ProgressData> entityConsumer) {
        // Only the first TransferEntity's paths are sent and any later entities are ignored. A
        // null or empty entity list, null paths or missing Wi-Fi data for the device returns early
        // without clearing the paths.
        if (entities == null || entities.size() == 0) return;
        TransferEntity entity = entities.get(0);
        List<String> paths = entity.getPaths();
        if (paths == null) return;
        WifiConnectionData wifiData = ConnectionDeviceManager.getInstance().getSendWifiData(taskCommonInfo.getDeviceId());
        if (wifiData == null) return;
        String requstUrl = UrlUtil.getAddress(wifiData.getIp(), "/apkupload", false);
        TransferCore core = new TransferCore();
        Gson gson = new Gson();
        // Each path string is a JSON object that Gson maps to an ApkTransEntity carrying the
        // source path and file name. A malformed entry throws, is logged, and the loop moves on to
        // the next entry.
        for (String item : paths) {
            // Cancellation is checked only before each item, so a send already handed to
            // TransferCore is not interrupted from here.
            if (isCancel()) break;
            try {
                ApkTransEntity apkTransEntity = gson.fromJson(item, new TypeToken<ApkTransEntity>() {
                }.getType());
                SendBean sendBean = new SendBean();
                sendBean.setPath(apkTransEntity.getPath());
                sendBean.setFileName(apkTransEntity.getName());
                sendBean.setUrl(requstUrl);
                sendBean.setAlbumId("apk_albumId");
                sendBean.setType("apk");
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                // Progress updates from TransferCore are passed through unchanged, and a null
                // consumer simply drops them.
                core.send(taskCommonInfo, progressData, x -> {
                    if (entityConsumer != null) {
                        entityConsumer.accept(x);
                    }
                });
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "transport audio ex:" + ex.getMessage());
            }
        }
        // The caller's list is emptied after the loop, whether it finished or was cancelled, so a
        // repeated call with the same entity sends nothing.
        paths.clear();
    }

    /**
     * Same flow as the apk upload, but it posts to /fileupload under the files album, and the type
     * argument becomes the send type.
     */
    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> entities, IConsumer<ProgressData> entityConsumer, String type) {
        if (entities == null || entities.size() == 0) return;
        TransferEntity entity = entities.get(0);
        List<String> paths = entity.getPaths();
        if (paths == null) return;
        WifiConnectionData wifiData = ConnectionDeviceManager.getInstance().getSendWifiData(taskCommonInfo.getDeviceId());
        if (wifiData == null) return;
        String requstUrl = UrlUtil.getAddress(wifiData.getIp(), "/fileupload", false);
        TransferCore core = new TransferCore();
        Gson gson = new Gson();
        for (String item : paths) {
            // Reads the cancel field directly, where the apk overload calls isCancel().
            if (cancel) break;
            try {
                ApkTransEntity apkTransEntity = gson.fromJson(item, new TypeToken<ApkTransEntity>() {
                }.getType());
                SendBean sendBean = new SendBean();
                sendBean.setPath(apkTransEntity.getPath());
                sendBean.setFileName(apkTransEntity.getName());
                sendBean.setAlbumId("phonetransfer_files_albumId");
                sendBean.setUrl(requstUrl);
                sendBean.setType(type);
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                core.send(taskCommonInfo, progressData, x -> {
                    if (entityConsumer != null) {
                        entityConsumer.accept(x);
                    }
                });
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "transport photo ex:" + ex.getMessage());
            }
        }
        paths.clear();
    }

    @Override
    public Bitmap thumbnail(String path, int width, int height) {
        ApkQuery query = new ApkQuery();
        try {
            // The icon bytes are decoded and scaled to width and height by BitmapSamper. The
            // method returns null when there are no icon bytes or when any exception is thrown,
            // and the exception is logged.
            byte[] icons = query.queryAppIcon(path);
            if (icons != null) {
                return BitmapSamper.decodeFromInputStream(new ByteArrayInputStream(icons), width, height);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "get apk icon ex:" + e.getMessage());
        }
        return null;
    }

    @Override
    public StatisticalResult statistical() {
        // Runs synchronously on the calling thread. Size is the size of the external storage
        // Android folder plus each app's size. For example, a 500 MB folder plus apps of 20 MB and
        // 30 MB gives 550 MB with a count of 2. A null app list leaves the result at its defaults.
        List<AppMetaData> apps = new ApkQuery().list(AppMetaData.class);
        StatisticalResult result = new StatisticalResult();
        if (apps != null) {
            result.setCount(apps.size());
            result.setSize(FileUtil.getFolderSize(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/")));
            for (AppMetaData item : apps) {
                result.setSize(result.getSize() + item.getSize());
            }
        }
        return result;
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> o) {

    }
}
