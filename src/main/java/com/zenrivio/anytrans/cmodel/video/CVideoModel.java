/*
 * Provides video operations for the transfer layer: paged listing from the video database through
 * RxJavaUtil, delete of a file with its record, thumbnails, counts, and upload of video files.
 * transfer looks up the target device's Wi-Fi data in ConnectionDeviceManager and builds one
 * SendBean per path, aimed at the device's video upload address. Each SendBean goes to
 * TransferCore, which reports progress back through the caller's consumer. Cancellation through
 * isCancel is checked between files, and one failed file does not stop the rest.
 */
package com.zenrivio.anytrans.cmodel.video;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenrivio.anytrans.bean.VideoBean;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.cmodel.common.TransferCore;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.db.VideoOperaDb;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.model.media.video.VideoThunbnail;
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

import java.util.Collection;
import java.util.List;

/**
 *
 *
 * 视频业务逻辑处理类
 */
public class CVideoModel extends CMediaBaseModel<List<VideoBean>> {

    private static final String TAG = CVideoModel.class.getName();

    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData data) {
            return null;
        }

        @Override
        public String setUniqueImportResponse(String iphoneUniqueId) {
            return null;
        }
    };

    /**
     * delete uses this shared accessor, while list and statistical each build their own
     * VideoOperaDb.
     */
    private IOperaDb<VideoBean> videoBeanIOperaDb = new VideoOperaDb();


    @Override
    public void list(PageQueryRequestModel pageQueryRequest, IConsumer<List<VideoBean>> consumer) {
        // The private overload below does the query inside RxJavaUtil.syncRun. A null result is
        // dropped, so in that case the consumer is never called.
        new RxJavaUtil<Object>().syncRun(pageQueryRequest, (x) -> list(pageQueryRequest),
                (o) -> {
                    if (o != null) {
                        consumer.accept(o);
                    }
                }
        );
    }

    /**
     * 查询视频
     *
     * @param pageQueryRequest
     */
    private List<VideoBean> list(PageQueryRequestModel pageQueryRequest) {
        IOperaDb<VideoBean> videoBeanIOperaDb = new VideoOperaDb();
        // start and count come straight from the request with no checks, so the paging bounds are
        // whatever the caller supplies.
        return videoBeanIOperaDb.pageQurery(pageQueryRequest.getStart(), pageQueryRequest.getCount(), null);
    }

    /**
     * 删除视频
     *
     * @param deleteRequest
     */
    @Override
    public void delete(DeleteRequestModel deleteRequest) {
        // One call uses the request's id for the database record and its url for the file.
        fileOperation.deleteFileAndDbRecord(deleteRequest.getId(), videoBeanIOperaDb, deleteRequest.getUrl());
    }

    /**
     * 传输视频
     *
     * @param header
     * @param entities
     * @param consumer
     */
    @Override
    public void transfer(TaskCommonInfo header, List<TransferEntity> entities, IConsumer<ProgressData> consumer) {
        // Only the first TransferEntity is used and any further entities are ignored. A null or
        // empty list returns at once.
        if (entities == null || entities.size() == 0) {
            return;
        }
        TransferEntity entity = entities.get(0);
        List<String> paths = entity.getPaths();
        if (paths == null) {
            return;
        }
        // With no Wi-Fi data for the header's device there is no address to upload to, so the
        // method returns without reporting any progress.
        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(header.getDeviceId());
        if (wifiConnectionData == null) {
            return;
        }
        String url = UrlUtil.getAddress(wifiConnectionData.getIp(), "/videoupload", false);
        TransferCore core = new TransferCore();
        for (String path : paths) {
            // 单个文件失败时记录日志并继续传输下一个
            try {
                // Checked before each file, so a cancel takes effect before the next file starts.
                // A file already handed to core.send is not interrupted here.
                if (isCancel()) {
                    break;
                }
                SendBean sendBean = new SendBean();
                sendBean.setDeviceId(header.getDeviceId());
                // Every file in this loop gets the same fixed album id and the type "video".
                sendBean.setAlbumId("phonetransfer_video_albumId");
                sendBean.setPath(path);
                sendBean.setUrl(url);
                sendBean.setType("video");
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                // The null check on consumer lets a caller pass null to upload without progress
                // updates.
                core.send(header, progressData, (pdata) -> {
                    if (consumer != null) {
                        consumer.accept(pdata);
                    }
                });
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, "transport video ex:" + ex.getMessage());
            }
        }
        // The entity's path list is emptied after the loop, even when a cancel ended it early, so
        // the caller's list is empty once transfer returns.
        paths.clear();
    }

    /**
     * 根据路径提取 缩率图
     *
     * @param path
     * @param width
     * @param hight
     * @return
     */
    @Override
    public Bitmap thumbnail(String path, int width, int hight) {
        // A null or empty path returns null without calling the thumbnail helper.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        VideoThunbnail videoThunbnail = new VideoThunbnail();
        // Width and height pass through unchanged to the static VideoThunbnail.getVideoThumbnail.
        return VideoThunbnail.getVideoThumbnail(path, width, hight);
    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {

    }

    /**
     * 统计视频
     *
     * @return
     */
    @Override
    public StatisticalResult statistical() {
        IOperaDb<VideoBean> videoOperaDb = new VideoOperaDb();
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            // counts[0] is stored as the number of videos and counts[1] as their total size.
            long[] counts = videoOperaDb.getCount();
            statisticalResult.setCount(counts[0]);
            statisticalResult.setSize(counts[1]);
        } catch (SecurityException v) {
            LogMessagerUtil.logERROR(TAG, "get video count security ex:" + v.getMessage());
        } catch (Exception ev) {
            LogMessagerUtil.logERROR(TAG, "get video count  ex:" + ev.getMessage());
        }
        return statisticalResult;
    }


}
