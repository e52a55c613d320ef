/*
 * Holds cloud upload and download progress updates while nothing is displaying them, and posts
 * them through EventBusSendMsg once display is switched on. Each incoming update first gets a
 * finish time if it has just succeeded, then is either posted at once or parked in a synchronized
 * set. Calling setShow(true) drains both sets, uploads before downloads, and posts each parked
 * update. setShow(false) only stops further posting and leaves the sets as they are.
 */
package com.zenrivio.anytrans.cache;

import android.text.TextUtils;

import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.CloudUploadProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CloudTransferProgressChacheManager {
    private static volatile CloudTransferProgressChacheManager instance;
    /**
     * Pending updates held while hidden. Because these are hash sets, an update equal to one
     * already held is not added again, and a drain posts them in hash order rather than in arrival
     * order.
     */
    private Set<CloudUploadProgressData> upProgressDatas = Collections.synchronizedSet(new HashSet<>());
    private Set<CloudDownloadProgressData> downloadProgressDatas = Collections.synchronizedSet(new HashSet<>());
    /**
     * Decides whether onUploadProgress and onDownloadProgress post at once or park the update.
     */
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

    /**
     * The flag is set before draining, so updates that arrive during the drain go straight to the
     * bus instead of into a set that is being emptied.
     */
    public void setShow(boolean show) {
        this.show = show;
        if (show) {
            CloudUploadProgressData[] ups;
            // The copy and the clear run under the set's own lock, which is the lock its add uses.
            // A concurrent add therefore lands either in this batch or stays for the next drain,
            // and is not lost between the two steps.
            synchronized (upProgressDatas) {
                ups = upProgressDatas.toArray(new CloudUploadProgressData[0]);
                upProgressDatas.clear();
            }
            // Posting happens outside the lock, so subscribers never run while the set is held.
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

    /**
     * Stamps the time, then either posts now or parks the update until the next setShow(true).
     */
    public void onUploadProgress(CloudUploadProgressData result) {
        stampFinishTime(result.getProgressData());
        if (isShow()) {
            EventBusSendMsg.post(result);
        } else {
            upProgressDatas.add(result);
        }
    }

    /**
     * Takes the same path as onUploadProgress, using the download set.
     */
    public void onDownloadProgress(CloudDownloadProgressData progressData) {
        stampFinishTime(progressData.getProgressData());
        if (isShow()) {
            EventBusSendMsg.post(progressData);
        } else {
            downloadProgressDatas.add(progressData);
        }
    }

    /**
     * A task that has just succeeded gets the current time as its own, which the finished lists
     * show. A time already set, such as the stored time of a history row, is kept.
     */
    private void stampFinishTime(ProgressData progressData) {
        if (progressData.getTaskEnum() == TaskEnum.succeed && TextUtils.isEmpty(progressData.getTime())) {
            progressData.setTime(String.valueOf(System.currentTimeMillis()));
        }
    }
}
