/*
 * Singleton front for transfer tasks. Progress records go to one shared ProgressAdapter. Member
 * ids are registered with RegisterCenter on insert, and on cancel they are unregistered and their
 * request calls are cancelled through RequestCallManaer. deliver hands persisted job entries to an
 * IJob.
 */
package com.zenrivio.anytrans.center;

import com.zenrivio.anytrans.sqlite.IPersist;
import com.zenrivio.clientlib.RequestCallManaer;
import com.zenrivio.commonsharelib.RegisterCenter;
import com.zenrivio.protocol.ProgressData;

import java.util.List;

//变成单例模式
public class CenterManager {
    private ProgressAdapter progressAdapter;

    /**
     * volatile works with the double-checked lock in getInstance so that no thread sees a
     * half-built instance.
     */
    private static volatile CenterManager instance = null;

    private CenterManager() {
        progressAdapter = new ProgressAdapter();
    }

    public static CenterManager getInstance() {
        if (instance == null) {
            synchronized (CenterManager.class) {
                if (instance == null) {
                    instance = new CenterManager();
                }
            }
        }
        return instance;
    }

    public void onProgress(ProgressData progressData) {
        progressAdapter.onProgress(progressData);
    }

    public void insertProgress(ProgressData progressData) {
        // Registration runs before the adapter caches and posts the record, so RegisterCenter
        // already knows the member id when its first progress is published.
        RegisterCenter.getInstance().register(progressData.getMemberId());
        progressAdapter.insertProgress(progressData);
    }

    // persist the jobs, then hand each written entry to the job
    public void deliver(IPersist persist, List<String> jobList, IJob job) {
        persist.write(jobList, s -> job.enqueueWork(s));
    }

    public void cancel(String memberId) {
        RegisterCenter.getInstance().unRegister(memberId);
        RequestCallManaer.getInstance().cancel(memberId);
    }

    public void pause() {

    }
}
