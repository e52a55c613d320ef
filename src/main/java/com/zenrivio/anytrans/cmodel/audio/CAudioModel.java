/*
 * Handles audio files for transfer. It pages audio records out of AudioOperaDb, deletes a file
 * together with its database record, and uploads plain file paths to the device's /audioupload
 * endpoint through TransferCore. Thumbnails come from the web thumbnail disk cache when the path
 * is an http address, otherwise from local audio metadata. Statistics add ringtone totals to the
 * audio totals. albumList does nothing.
 */
package com.zenrivio.anytrans.cmodel.audio;

import com.zenrivio.anytrans.cache.dbcache.AudioCacheManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zenrivio.anytrans.bean.AudioBean;
import com.zenrivio.anytrans.cache.DiskDiskLruCacheManager;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.cmodel.common.TransferCore;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.cmodel.ringtone.CRingtoneModel;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.db.AudioOperaDb;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.model.media.audio.AudioThumbnaiMetadata;
import com.zenrivio.anytrans.model.media.audio.AudioThumbnail;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.serverlib.model.RequestData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public class CAudioModel extends CMediaBaseModel<List<AudioBean>> {
    private static final String TAG = CAudioModel.class.getName();
    /**
     * Both overrides return null; this instance is used only for deleteFileAndDbRecord in delete.
     */
    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData requestData) {
            return null;
        }

        @Override
        public String setUniqueImportResponse(String path) {
            return null;
        }
    };
    /**
     * Shared by delete only, because list and statistical each create a fresh AudioOperaDb.
     */
    private IOperaDb<AudioBean> audioBeanIOperaDb = new AudioOperaDb();

    @Override
    public void list(PageQueryRequestModel pageQueryRequestModel, IConsumer<List<AudioBean>> listIConsumer) {
        // RxJavaUtil runs the private page query and passes the rows on. A null result is dropped,
        // so in that case the consumer is never called.
        new RxJavaUtil<List<AudioBean>>().syncRun(pageQueryRequestModel, (x -> list(pageQueryRequestModel)), (x -> {
            if (x != null) {
                listIConsumer.accept(x);
            }
        }));
    }

    private List<AudioBean> list(PageQueryRequestModel pageQueryRequestModel) {
        // Pages by the request's start and count, with null passed as the third argument.
        return new AudioOperaDb().pageQurery(pageQueryRequestModel.getStart(), pageQueryRequestModel.getCount(), null);
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
        fileOperation.deleteFileAndDbRecord(deleteRequestModel.getId(), audioBeanIOperaDb, deleteRequestModel.getUrl());
        // The audio cache is cleared after the delete so cached listings are rebuilt without the
        // removed item.
        AudioCacheManager.getInstance().clear();
    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> entities, IConsumer<ProgressData> entityConsumer) {
        // Same early exits as the APK transfer: only the first entity is used, and nothing is
        // cleared when the method returns early.
        if (entities == null || entities.size() == 0) return;
        TransferEntity entity = entities.get(0);
        List<String> paths = entity.getPaths();
        if (paths == null) return;
        WifiConnectionData wifiData = ConnectionDeviceManager.getInstance().getSendWifiData(taskCommonInfo.getDeviceId());
        if (wifiData == null) return;
        String requstUrl = UrlUtil.getAddress(wifiData.getIp(), "/audioupload", false);
        TransferCore core = new TransferCore();
        // Unlike the APK transfer, each entry is used directly as a file path, and the device id
        // is also set on the SendBean.
        for (String item : paths) {
            if (isCancel()) break;
            try {
                SendBean sendBean = new SendBean();
                sendBean.setDeviceId(taskCommonInfo.getDeviceId());
                sendBean.setAlbumId("phonetransfer_audio_albumId");
                sendBean.setPath(item);
                sendBean.setUrl(requstUrl);
                sendBean.setType("audio");
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                core.send(taskCommonInfo, progressData, x -> {
                    if (entityConsumer != null) {
                        entityConsumer.accept(x);
                    }
                });
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "transport audio ex:" + ex.getMessage());
            }
        }
        paths.clear();
    }

    @Override
    public Bitmap thumbnail(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        //http: try the cached web thumbnail first, otherwise fall back to the local one
        if (path.startsWith("http")) {
            InputStream inputStream = null;
            try {
                // The cached stream is decoded at full size, ignoring width and height on this
                // branch. A missing entry or any failure falls through to the local lookup, and
                // the stream is always closed in finally.
                inputStream = DiskDiskLruCacheManager.getInstance().webThumbnail(path);
                if (inputStream != null) {
                    return BitmapFactory.decodeStream(inputStream);
                }
            } catch (Exception e) {

            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {

                    }
                }
            }
        }
        // The path is converted by UrlUtil.getUri and a single leading slash is stripped, so
        // "/x/y" becomes "x/y" before the metadata lookup.
        path = UrlUtil.getUri(path);
        if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
            path = path.substring(1);
        }
        AudioThumbnail thumbnail = new AudioThumbnail(width, height);
        // The metadata supplies the audio id and album id used to build the thumbnail scaled to
        // width and height.
        AudioThumbnaiMetadata metadata = thumbnail.getAudioThumbnaiMetadata(path);
        return thumbnail.getAudioThumbnail(metadata.getAudioId(), metadata.getAlbumId());
    }

    @Override
    public StatisticalResult statistical() {
        IOperaDb<AudioBean> db = new AudioOperaDb();
        StatisticalResult result = new StatisticalResult();
        try {
            // Index 0 holds the record count and index 1 the total size.
            long[] counts = db.getCount();
            result.setCount(counts[0]);
            result.setSize(counts[1]);
            // Ringtone totals are added on top of the audio totals. For example, 10 tracks of 40
            // MB plus 3 ringtones of 2 MB give 13 items and 42 MB.
            StatisticalResult ringtone = new CRingtoneModel().statistical();
            if (ringtone!= null){
                result.setCount(result.getCount() + ringtone.getCount());
                result.setSize(result.getSize() + ringtone.getSize());
            }

        } catch (SecurityException e) {
            LogMessagerUtil.logERROR(TAG, "get audio count security ex:" + e.getMessage());
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "get audio count  ex:" + e.getMessage());
        }
        return result;
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> o) {

    }
}
