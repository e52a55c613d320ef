/*
 * Collects finished transfer progress updates in a process-wide singleton until the cache is read
 * for the first time. put keeps only failed or succeeded updates, getProgressDataFromCache drains
 * them in arrival order, and from then on put ignores everything. Both methods are synchronized,
 * so a drain and a put cannot interleave.
 */
package com.zenrivio.anytrans.cache;

import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TransferProgressCacheManager {

    private AbstractQueue<ProgressData> progressQueue;
    private static volatile TransferProgressCacheManager instance;
    /**
     * Stays true until the first drain and never goes back to true, so caching happens only once
     * per process.
     */
    private boolean first = true;

    public static TransferProgressCacheManager getInstance() {
        if (instance == null) {
            // Double-checked creation works because instance is volatile; the lock is
            // ServerConfig.class rather than this class.
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new TransferProgressCacheManager();
                }
            }
        }
        return instance;
    }

    private TransferProgressCacheManager() {
        progressQueue = new ConcurrentLinkedQueue<>();
    }

    public synchronized void put(ProgressData progressData) {
        // Only cache until the cache has been read for the first time
        if (!first) {
            return;
        }
        // In-progress updates are dropped; only terminal states are queued.
        if (progressData.getTaskEnum() == TaskEnum.failed || progressData.getTaskEnum() == TaskEnum.succeed) {
            progressQueue.add(progressData);
        }
    }

    public synchronized List<ProgressData> getProgressDataFromCache() {
        first = false;
        List<ProgressData> progressDataList = new ArrayList<>();
        // Polling until the queue is empty hands every queued update to the caller in FIFO order
        // and leaves the queue empty.
        while (!progressQueue.isEmpty()) {
            progressDataList.add(progressQueue.poll());
        }
        return progressDataList;
    }
}
