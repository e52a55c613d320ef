/*
 * Runs cloud downloads in the background. enqueueWork packs a JSON-encoded DownloadJob into an
 * Intent for the base job service, and onHandleWork hands the string to a shared thread pool. load
 * decodes the job and starts the download only while RegisterCenter still lists its task id. The
 * progress callback syncs finished files to the device, records success or failure in
 * CloudDownloadTb, and posts a CloudResultOp event on success. It forwards each update to
 * CenterManager with the source id attached.
 */
package com.zenrivio.anytrans.daemonservice;

import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.center.CenterManager;
import com.zenrivio.anytrans.cloud.CloudClient;
import com.zenrivio.anytrans.cloud.DownloadJob;
import com.zenrivio.anytrans.daemonservice.base.BaseJobIntentService;
import com.zenrivio.anytrans.eventbus.CloudResultOp;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.commonsharelib.RegisterCenter;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import misavik.basicmodel.CloudOperationFactory;
import misavik.common.IDownload;

public class CloudLoadJobService extends BaseJobIntentService {
    /**
     * Passed to the base class's enqueueWork for every download; the upload service uses 10113.
     */
    static final int JOB_ID = 10112;
    private CloudResultOp cloudResultOp;
    private CloudClient cloudClient = new CloudClient();
    private CloudOperationFactory cloudOperationFactory = new CloudOperationFactory();
    /**
     * Static, so every service instance shares one pool of three threads; it is created on the
     * first work item and outlives each instance.
     */
    private static ScheduledExecutorService executorService;

    public static void enqueueWork(String work) {
        Intent intent = new Intent();
        intent.putExtra("download_work", work);
        CloudLoadJobService.enqueueWork(MainApplication.getContext(), CloudLoadJobService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String work = null;
        if (intent == null) {
            return;
        }
        work = intent.getStringExtra("download_work");
        if (TextUtils.isEmpty(work)) {
            return;
        }
        // onHandleWork returns right after queuing, so the job can finish while the download keeps
        // running on the pool.
        if (executorService == null) {
            executorService = Executors.newScheduledThreadPool(3);
        }
        String finalWork = work;
        executorService.execute(() -> load(finalWork));
    }

    private void load(String work) {
        // A job whose task id is no longer registered is skipped with no callback or table update,
        // so work cancelled before its turn is dropped.
        DownloadJob downloadJob = FastTransJson.fromToJson(work, DownloadJob.class);
        if (RegisterCenter.getInstance().isRegistered(downloadJob.getTaskId())) {
            IDownload iDownload = cloudOperationFactory.createDownloadOp(downloadJob.getCloudUserAuth().getCloudTag());
            String sourceId = downloadJob.getDownloadRequest().getFrom();
            // An empty source id also ends here, before any download starts or progress is
            // reported.
            if (TextUtils.isEmpty(sourceId)) {
                return;
            }

            // The callback can run many times per download; sourceId is captured before the call
            // so each progress item reports the same source.
            cloudClient.download(iDownload, downloadJob.getCloudUserAuth(), downloadJob.getDownloadRequest(), data -> {
                if (data.getTaskEnum() == TaskEnum.succeed) {
                    SyncFile syncFile = new SyncFile();
                    syncFile.syncToDevice(data.getPath());
                    SqliteClientManager.getInstance().update(new CloudDownloadTb(), null, null, data.getMemberId(), String.valueOf(TaskStateCode.succeed));
                    if (cloudResultOp == null) {
                        cloudResultOp = new CloudResultOp();
                    }
                    EventBusSendMsg.post(cloudResultOp);
                }
                if (data.getTaskEnum() == TaskEnum.failed) {
                    SqliteClientManager.getInstance().update(new CloudDownloadTb(), null, null, data.getMemberId(), String.valueOf(TaskStateCode.failed));
                }
                // Set after the table update and before CenterManager sees the data, so every
                // state, including success and failure, carries the source id.
                data.setFrom(sourceId);
                CenterManager.getInstance().onProgress(data);
            });
        }

    }
}
