/*
 * Lists, deletes, counts and sends individual photos from the local photo database. albumList
 * groups every stored photo into buckets on the calling thread. list pages photos with an optional
 * time filter and attaches thumbnails from a lazily loaded cache that is dropped on an empty page.
 * transfer sends the first entity's file paths one by one through TransferCore to the device's
 * /photoupload address, and statistical reports the count and total size that the database
 * returns.
 */
package com.zenrivio.anytrans.cmodel.photo;

import android.text.TextUtils;

import com.zenrivio.anytrans.bean.OriginPhotoBean;
import com.zenrivio.anytrans.bean.ThumbnailBean;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.cmodel.common.TransferCore;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.db.OriginPhotoOperaDb;
import com.zenrivio.anytrans.db.ThumbnailPhotoOperaDb;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.model.media.Bucket;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.serverlib.model.RequestData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPhotoModel extends CMediaBaseModel<ResponseListData> {
    private final static String TAG = CPhotoModel.class.getName();
    /**
     * Maps an image id to its thumbnail row. It is loaded on the first list call and reset to null
     * when a page comes back empty, so the next call reloads it.
     */
    private Map<String, ThumbnailBean> thumbnailPhotoOperaDbMap = null;
    /**
     * Only deleteFileAndDbRecord is used on this object. The overridden hooks return null, and
     * nothing in this class calls them.
     */
    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData data) {
            return null;
        }

        @Override
        public String setUniqueImportResponse(String msg) {
            return null;
        }
    };
    private IOperaDb originOperaDb = new OriginPhotoOperaDb();
    private IOperaDb thumbnailOperaDb = new ThumbnailPhotoOperaDb();

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> albumCosumer) {
        // Runs on the caller's thread and hands over the bucket map's values directly. There is no
        // aggregate all-photos entry, and the order is whatever the HashMap iterates.
        List<OriginPhotoBean> list = originOperaDb.queryAll();
        HashMap<String, Integer> bucketAlbumIncludeCount = new HashMap<>();
        Map<String, BucketResponseData> bucketMap = new HashMap<>();
        Bucket bucket = new Bucket(bucketAlbumIncludeCount, bucketMap);
        if (null != list) {
            for (OriginPhotoBean photo : list) {
                String albumId = photo.getAlbumId();
                String url = photo.getUrl();
                String bucketName = photo.getBucketName();
                bucket.buildBuckList(url, bucketName, albumId, () -> url + "?filetype=image");
            }
        }
        if (null != albumCosumer) {
            albumCosumer.accept(bucketMap.values());
        }
    }

    @Override
    public void list(PageQueryRequestModel bean, IConsumer<ResponseListData> callback) {
        new RxJavaUtil<>()
                .syncRun(bean, (pageQueryRequestModel) -> list(bean), (imgData) -> {
                    if (null != imgData) {
                        callback.accept(imgData);
                    }
                });
    }

    private ResponseListData list(PageQueryRequestModel bean) {
        List<OriginPhotoBean> list;
        // A search time of 0 means no time filter; any other value goes to the four-argument
        // query.
        if (bean.getSearchTime() == 0) {
            list = originOperaDb.pageQurery(bean.getStart(), bean.getCount(), bean.getAlbumId());
        } else {
            list = originOperaDb.pageQurery(bean.getStart(), bean.getCount(), bean.getAlbumId(), bean.getSearchTime());
        }
        // Cache Album Picture Information. Separate database query.
        if (null == thumbnailPhotoOperaDbMap) {
            List<ThumbnailBean> thumbnails = thumbnailOperaDb.queryAll();
            thumbnailPhotoOperaDbMap = new HashMap<>();
            if (null != thumbnails && thumbnails.size() > 0) {
                for (ThumbnailBean thumbnail : thumbnails) {
                    thumbnailPhotoOperaDbMap.put(thumbnail.getImageId(), thumbnail);
                }
                thumbnails.clear();
            }
        }
        // An empty page clears the cache, so the next call rebuilds it from the thumbnail table.
        if (null == list || list.size() == 0) {
            thumbnailPhotoOperaDbMap.clear();
            thumbnailPhotoOperaDbMap = null;
        }

        List<PhotoData> photos = null;
        // When no rows come back, photos stays null and the response carries a null data list.
        if (null != list && list.size() > 0) {
            photos = new ArrayList<>();
            for (OriginPhotoBean photo : list) {
                // Rows with size 0 are passed to FileUtil.sync and left out. A page can therefore
                // hold fewer photos than the requested count, and photos can end as an empty list
                // rather than null.
                if (photo.getSize() == 0) {
                    FileUtil.sync(photo.getUrl());
                    continue;
                }
                PhotoData data = new PhotoData();
                data.setId(photo.getId());
                data.setName(photo.getName());
                data.setSize(photo.getSize());
                data.setUrl(photo.getUrl());
                data.setCreateTime(photo.getCreateTime());
                data.setAlbumId(photo.getAlbumId());

                // Thumbnails are matched by the photo id against each thumbnail's imageId. Photos
                // without a match are returned without thumbnail fields.
                if (thumbnailPhotoOperaDbMap.containsKey(data.getId())) {
                    ThumbnailBean thumbnail = thumbnailPhotoOperaDbMap.get(data.getId());
                    data.setThumbnailId(thumbnail.getId());
                    data.setThumbnailUrl(thumbnail.getUrl());
                }
                photos.add(data);
            }
            // The database result list is emptied once it has been converted.
            list.clear();
        }
        ResponseListData responseListData = new ResponseListData();
        responseListData.setDataList(photos);
        return responseListData;
    }

    @Override
    public void delete(DeleteRequestModel bean) {
        if (!TextUtils.isEmpty(bean.getThumbnailId())) {
            fileOperation.deleteFileAndDbRecord(bean.getThumbnailId(), this.thumbnailOperaDb, bean.getThumbnailUrl());
        }
        fileOperation.deleteFileAndDbRecord(bean.getId(), this.originOperaDb, bean.getUrl());
    }

    @Override
    public void transfer(TaskCommonInfo commonInfo, List<TransferEntity> list, IConsumer<ProgressData> progressDataIConsumer) {
        // Only the first entity's paths are sent; any further entities are ignored.
        if (null == list || list.size() == 0) {
            return;
        }

        List<String> paths = list.get(0).getPaths();
        if (null == paths) {
            return;
        }
        // Nothing is sent when the device has no Wi-Fi send data.
        WifiConnectionData data = ConnectionDeviceManager.getInstance().getSendWifiData(commonInfo.getDeviceId());
        if (null == data) {
            return;
        }
        String ip = data.getIp();
        String uploadUrl = UrlUtil.getAddress(ip, "/photoupload", false);
        TransferCore transferCore = new TransferCore();
        // Each path becomes its own SendBean under a fixed album id and the type image. A cancel
        // stops before the next path, and a failure on one path is logged without stopping the
        // rest.
        for (String path : paths) {
            try {
                if (isCancel()) {
                    break;
                }
                SendBean bean = new SendBean();
                bean.setAlbumId("phonetransfer_photo_albumId");
                bean.setPath(path);
                bean.setUrl(uploadUrl);
                bean.setType("image");
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(bean);
                // Progress updates from TransferCore are forwarded to the caller's consumer when
                // one was given.
                transferCore.send(commonInfo, progressData, (tmp) -> {
                    if (null != progressDataIConsumer) {
                        progressDataIConsumer.accept(tmp);
                    }
                });
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "transport photo ex:" + e.getMessage());
            }
        }
        // The first entity's path list is emptied after the loop, including when the loop stopped
        // on cancel, so the caller finds it empty on return.
        paths.clear();
    }

    @Override
    public StatisticalResult statistical() {
        // A new database helper is created here instead of using the field. getCount's result is
        // read as the count at index 0 and the total size at index 1.
        IOperaDb<OriginPhotoBean> originOperaDb = new OriginPhotoOperaDb();
        long[] result = null;
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            result = originOperaDb.getCount();
            statisticalResult.setCount(result[0]);
            statisticalResult.setSize(result[1]);
        } catch (SecurityException ex) {
            LogMessagerUtil.logERROR(TAG, "get photo count security ex:" + ex.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get photo count  ex:" + ex.getMessage());
        }
        return statisticalResult;
    }
}
