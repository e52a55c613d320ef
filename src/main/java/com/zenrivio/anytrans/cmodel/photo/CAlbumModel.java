/*
 * Serves photo albums from the local photo database and sends whole albums to a connected device.
 * albumList runs getBucketResponseData on an IO thread and delivers on the main thread, grouping
 * every stored photo into buckets behind an aggregate all_photos entry. list pages the photos of
 * one album and joins each with a thumbnail from a cache that is built on first use and dropped
 * when a page comes back empty. transfer pages through each requested album 100 rows at a time and
 * pushes every photo through TransferCore to the device's /photoupload address, checking isCancel
 * between pages and between photos.
 */
package com.zenrivio.anytrans.cmodel.photo;

import android.text.TextUtils;

import com.zenrivio.anytrans.bean.OriginPhotoBean;
import com.zenrivio.anytrans.bean.ThumbnailBean;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.IMediaBatchModel;
import com.zenrivio.anytrans.cmodel.common.TransferCore;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.db.IBatchOperaDb;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.db.OriginPhotoOperaDb;
import com.zenrivio.anytrans.db.PhotoAlbumOperaDb;
import com.zenrivio.anytrans.db.ThumbnailPhotoOperaDb;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.model.media.Bucket;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.rx.RxJavaUtil;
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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CAlbumModel extends CMediaBaseModel<ResponseListData> implements IMediaBatchModel<Boolean> {
    private final static String TAG = CPhotoModel.class.getName();
    /**
     * Maps an image id to its thumbnail row. It is null until the first list call loads it, and it
     * is reset to null whenever a page query returns no rows, so the following query reloads it
     * from the database.
     */
    private Map<String, ThumbnailBean> thumbnailPhotoOperaDbMap = null;
    /**
     * Only deleteFileAndDbRecord is used on this object. The two overridden hooks return null, and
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
        // On error the consumer receives null instead of a collection, so callers must treat null
        // as a failed load.
        BaseOberver observer = new BaseOberver<Collection<BucketResponseData>>() {
            @Override
            public void onNext(Collection<BucketResponseData> bucketResponseDataList) {
                if (null != albumCosumer) {
                    albumCosumer.accept(bucketResponseDataList);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (null != albumCosumer) {
                    albumCosumer.accept(null);
                }
            }
        };
        // Any exception is rethrown with an "rx ex:" prefix; Observable.create turns a throw from
        // this lambda into onError, which hands null to the consumer. Only a single onNext is
        // emitted and onComplete is never called.
        Observable.create((ObservableOnSubscribe<List<BucketResponseData>>) observableEmitter -> {
            try {
                observableEmitter.onNext(getBucketResponseData());
            } catch (Exception e) {
                throw new Exception("rx ex:" + e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Example: three stored photos, two in bucket A and one in bucket B, give all_photos with
     * count 3 first, followed by the entries that setCameraAlbumFirst returns from the bucket map.
     */
    private List<BucketResponseData> getBucketResponseData() {
        List<OriginPhotoBean> list = originOperaDb.queryAll();
        HashMap<String, Integer> bucketAlbumIncludeCount = new HashMap<>();
        HashMap<String, BucketResponseData> bucketMap = new HashMap<>();
        Bucket bucket = new Bucket(bucketAlbumIncludeCount, bucketMap);
        if (null != list) {
            for (OriginPhotoBean photo : list) {
                String albumId = photo.getAlbumId();
                String url = photo.getUrl();
                String bucketName = photo.getBucketName();
                // The supplier lazily yields a cover URL made of the photo URL plus a
                // filetype=image query.
                bucket.buildBuckList(url, bucketName, albumId, () -> url + "?filetype=image");
            }
        }

        List<BucketResponseData> albumList = new ArrayList<>();
        // The all_photos entry is added only when at least one photo exists, and its cover is the
        // first row that queryAll returned.
        if (null != list && list.size() > 0) {
            BucketResponseData allPhotosAlbum = new BucketResponseData();
            allPhotosAlbum.setAlbumId("all_photos");
            allPhotosAlbum.setCount(list.size());
            allPhotosAlbum.setThumbnailUrl(list.get(0).getUrl() + "?filetype=image");
            albumList.add(allPhotosAlbum);
        }
        albumList.addAll(bucket.setCameraAlbumFirst(bucketMap));
        return albumList;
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
        // start, count and albumId go straight to the paged query; this model applies no time
        // filter.
        list = originOperaDb.pageQurery(bean.getStart(), bean.getCount(), bean.getAlbumId());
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
        // An empty page clears and drops the cache, possibly right after building it. Reaching the
        // end of paging therefore forces a fresh thumbnail load on the next call.
        if (null == list || list.size() == 0) {
            thumbnailPhotoOperaDbMap.clear();
            thumbnailPhotoOperaDbMap = null;
        }

        List<PhotoData> photos = null;
        // When no rows come back, photos stays null, so the response carries a null data list
        // rather than an empty one.
        if (null != list && list.size() > 0) {
            photos = new ArrayList<>();
            for (OriginPhotoBean photo : list) {
                PhotoData data = new PhotoData();
                data.setId(photo.getId());
                data.setName(photo.getName());
                data.setSize(photo.getSize());
                data.setUrl(photo.getUrl());
                data.setCreateTime(photo.getCreateTime());
                data.setAlbumId(photo.getAlbumId());

                // Thumbnails are matched by photo id against each thumbnail's imageId. Photos
                // without a match are still returned, just without thumbnail fields.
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
        // The thumbnail file and row are removed first, and only when a thumbnail id is present.
        // The original photo is deleted on every call.
        if (!TextUtils.isEmpty(bean.getThumbnailId())) {
            fileOperation.deleteFileAndDbRecord(bean.getThumbnailId(), this.thumbnailOperaDb, bean.getThumbnailUrl());
        }
        fileOperation.deleteFileAndDbRecord(bean.getId(), this.originOperaDb, bean.getUrl());
    }

    @Override
    public void transfer(TaskCommonInfo commonInfo,  List<TransferEntity> entity,IConsumer<ProgressData> progressDataIConsumer) {
        String albumId = null;
        List<String> albumIds = null;
        // Nothing is sent and no progress is reported when the entity list is empty or the device
        // has no Wi-Fi send data.
        if (null == entity || entity.size() == 0) {
            return;
        }
        WifiConnectionData data = ConnectionDeviceManager.getInstance().getSendWifiData(commonInfo.getDeviceId());
        if (null == data) {
            return;
        }
        String ip = data.getIp();
        String uploadUrl = UrlUtil.getAddress(ip, "/photoupload", false);
        TransferCore transferCore =  new TransferCore();
        for (TransferEntity tEntity : entity) {
            albumIds = tEntity.getPaths();
            if (null == albumIds || albumIds.size() == 0) {
                continue;
            }
            // Each entity's parent node becomes the album id written into every SendBean. Only the
            // first entry of its paths selects the album that is read.
            albumId = tEntity.getParentNode();
            int page = 0;
            while (true) {
                if (isCancel()) {
                    break;
                }
                // page grows by the number of rows received, so it acts as a row offset. Example:
                // 250 photos give queries at 0, 100 and 200 returning 100, 100 and 50 rows; a
                // query at 250 then returns none and ends the loop.
                List<OriginPhotoBean> list = originOperaDb.pageQurery(String.valueOf(page), "100", albumIds.get(0));
                if (null == list || list.size() == 0) {
                    break;
                }
                for (OriginPhotoBean photo : list) {
                    try {
                        // A cancel here only leaves the for loop. The offset still advances, and
                        // the isCancel check at the top of the while loop then stops the album.
                        if (isCancel()) {
                            break;
                        }
                        SendBean bean = new SendBean();
                        bean.setDeviceId(commonInfo.getDeviceId());
                        bean.setAlbumId(albumId);
                        bean.setPath(photo.getUrl());
                        bean.setUrl(uploadUrl);
                        bean.setType("album");

                        ProgressData progressData = new ProgressData();
                        progressData.setSendBean(bean);
                        // Progress updates from TransferCore are forwarded to the caller's
                        // consumer when one was given.
                        transferCore.send(commonInfo,progressData, (tmp) -> {
                            if (null != progressDataIConsumer) {
                                progressDataIConsumer.accept(tmp);
                            }
                        });
                    } catch (Exception e) {
                        // A failure on one photo is logged and the loop moves on to the next
                        // photo.
                        LogMessagerUtil.logDebug(TAG, "transport album ex:" + e.getMessage());
                    }
                }
                page += list.size();
                list.clear();
            }
        }
    }

    @Override
    public void deleteBatch(DeleteRequestModel bean, IConsumer<Boolean> consumer) {
        // An exception thrown by batchDelete is logged and reported to the consumer as false.
        IBatchOperaDb batchDao = new PhotoAlbumOperaDb();
        try {
            batchDao.batchDelete(bean.getId(), (IConsumer<Boolean>) b -> {
                        if (null != consumer) {
                            consumer.accept(b);
                        }
                    }
            );
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "delete album batch ex:" + e.getMessage());
            if (null != consumer) {
                consumer.accept(false);
            }
        }
    }
}
