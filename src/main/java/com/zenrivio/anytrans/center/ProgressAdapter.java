/*
 * Keeps the latest progress record for each member id, in one of three maps chosen by the record's
 * from tag, and republishes it to a cache manager. insertProgress must run first for a member id:
 * it stores the record and posts it. onProgress only copies the changing fields onto that stored
 * record and posts it again, so updates for an id that was never inserted are dropped. Both
 * methods ignore records whose tag is empty or is not one of the three known values.
 */
package com.zenrivio.anytrans.center;

import android.text.TextUtils;

import com.zenrivio.anytrans.cache.CloudTransferProgressChacheManager;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.CloudUploadProgressData;
import com.zenrivio.protocol.ProgressData;

import java.util.HashMap;
import java.util.Map;

//Processing progress information received from service
public class ProgressAdapter {

    /**
     * Keyed by member id; each wrapper holds the record last given to insertProgress with the
     * minecloudLoad tag.
     */
    private Map<String, CloudDownloadProgressData> cloudDownloadProgressDataMap;
    /**
     * Keyed by member id; each wrapper holds the record last given to insertProgress with the
     * cloudupload tag.
     */
    private Map<String, CloudUploadProgressData> cloudUploadProgressDataMap;
    /**
     * Keyed by member id; holds otherscloudLoad records exactly as they were passed in, without a
     * wrapper.
     */
    private Map<String, ProgressData> progressDataMap;

    public ProgressAdapter() {
        cloudDownloadProgressDataMap = new HashMap<>();
        cloudUploadProgressDataMap = new HashMap<>();
        progressDataMap = new HashMap<>();
    }

    public void onProgress(ProgressData progressData) {
        String type = progressData.getFrom();
        if (TextUtils.isEmpty(type)) {
            return;
        }

        String memberId = progressData.getMemberId();

        // Each branch copies only the fields that change during a transfer: currentSize and
        // taskEnum for uploads, thumbUrl as well for minecloudLoad, and thumbUrl plus dSize for
        // otherscloudLoad. Every other field keeps the value from the inserted record, and the
        // same cached object is posted again, so listeners see one instance updated in place.
        switch (type) {
            case "cloudupload":
                if (cloudUploadProgressDataMap.containsKey(memberId)) {
                    CloudUploadProgressData cloudUploadProgressData = cloudUploadProgressDataMap.get(memberId);
                    cloudUploadProgressData.getProgressData().setCurrentSize(progressData.getCurrentSize());
                    cloudUploadProgressData.getProgressData().setTaskEnum(progressData.getTaskEnum());
                    CloudTransferProgressChacheManager.getInstance().onUploadProgress(cloudUploadProgressData);
                }
                break;

            case "minecloudLoad":
                if (cloudDownloadProgressDataMap.containsKey(memberId)) {
                    CloudDownloadProgressData cloudDownloadProgressData = cloudDownloadProgressDataMap.get(memberId);
                    cloudDownloadProgressData.getProgressData().setThumbUrl(progressData.getThumbUrl());
                    cloudDownloadProgressData.getProgressData().setCurrentSize(progressData.getCurrentSize());
                    cloudDownloadProgressData.getProgressData().setTaskEnum(progressData.getTaskEnum());
                    CloudTransferProgressChacheManager.getInstance().onDownloadProgress(cloudDownloadProgressData);
                }

                break;
            case "otherscloudLoad":
                if (progressDataMap.containsKey(memberId)) {
                    ProgressData cached = progressDataMap.get(memberId);
                    cached.setdSize(progressData.getdSize());
                    cached.setThumbUrl(progressData.getThumbUrl());
                    cached.setCurrentSize(progressData.getCurrentSize());
                    cached.setTaskEnum(progressData.getTaskEnum());
                    TransferProgressCacheManager.getInstance().post(cached);
                }
                break;
        }
    }

    public void insertProgress(ProgressData progressData) {
        String type = progressData.getFrom();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "cloudupload":
                CloudUploadProgressData cloudUploadProgressData;
                // An existing wrapper is reused rather than replaced, so anything still holding it
                // from an earlier post sees the new record.
                if (cloudUploadProgressDataMap.containsKey(progressData.getMemberId())) {
                    cloudUploadProgressData = cloudUploadProgressDataMap.get(progressData.getMemberId());
                } else {
                    cloudUploadProgressData = new CloudUploadProgressData();
                    cloudUploadProgressDataMap.put(progressData.getMemberId(), cloudUploadProgressData);
                }

                // The caller's object becomes the cached record, so later onProgress calls mutate
                // that same instance.
                cloudUploadProgressData.setProgressData(progressData);
                CloudTransferProgressChacheManager.getInstance().onUploadProgress(cloudUploadProgressData);
                break;

            case "minecloudLoad":
                CloudDownloadProgressData cloudDownloadProgressData;
                if (cloudDownloadProgressDataMap.containsKey(progressData.getMemberId())) {
                    cloudDownloadProgressData = cloudDownloadProgressDataMap.get(progressData.getMemberId());
                } else {
                    cloudDownloadProgressData = new CloudDownloadProgressData();
                    cloudDownloadProgressDataMap.put(progressData.getMemberId(), cloudDownloadProgressData);
                }
                cloudDownloadProgressData.setProgressData(progressData);
                CloudTransferProgressChacheManager.getInstance().onDownloadProgress(cloudDownloadProgressData);
                break;
            case "otherscloudLoad":
                // A repeat insert for the same member id replaces the earlier record outright.
                progressDataMap.put(progressData.getMemberId(), progressData);
                TransferProgressCacheManager.getInstance().post(progressData);
                break;
        }
    }
}
