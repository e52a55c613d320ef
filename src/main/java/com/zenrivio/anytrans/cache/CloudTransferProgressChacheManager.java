package com.zenrivio.anytrans.cache;

import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.CloudUploadProgressData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds cloud upload and download progress while hidden and posts it to the event bus once shown,
 * so a late listener still gets the updates.
 */
public class CloudTransferProgressChacheManager {
    private static volatile CloudTransferProgressChacheManager instance;
    private Set<CloudUploadProgressData> upProgressDatas = Collections.synchronizedSet(new HashSet<>());
    private Set<CloudDownloadProgressData> downloadProgressDatas = Collections.synchronizedSet(new HashSet<>());
    private boolean show;

    public static CloudTransferProgressChacheManager getInstance() {
        if (instance == null) {
            synchronized (CloudTransferProgressChacheManager.class) {
                if (instance == null) {
                    instance = new CloudTransferProgressChacheManager();
                }
            }
        }
        return instance;
    }

    private CloudTransferProgressChacheManager() {

    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
        if (show) {
            // Switching to shown replays every held item and then empties the set. Items equal by
            // equals() are held only once.
            CloudUploadProgressData[] ups;
            synchronized (upProgressDatas) {
                ups = upProgressDatas.toArray(new CloudUploadProgressData[0]);
                upProgressDatas.clear();
            }
            for (CloudUploadProgressData upProgressData : ups) {
                EventBusSendMsg.post(upProgressData);
            }
            CloudDownloadProgressData[] downs;
            synchronized (downloadProgressDatas) {
                downs = downloadProgressDatas.toArray(new CloudDownloadProgressData[0]);
                downloadProgressDatas.clear();
            }
            for (CloudDownloadProgressData downloadProgressData : downs) {
                EventBusSendMsg.post(downloadProgressData);
            }
        }
    }

    public void onUploadProgress(CloudUploadProgressData result) {
        if (isShow()) {
            EventBusSendMsg.post(result);
        } else {
            // While hidden the update is only stored; nothing is posted until setShow(true).
            upProgressDatas.add(result);
        }
    }

    public void onDownloadProgress(CloudDownloadProgressData progressData) {
        if (isShow()) {
            EventBusSendMsg.post(progressData);
        } else {
            downloadProgressDatas.add(progressData);
        }
    }
}
