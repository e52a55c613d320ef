/*
 * Runs cloud uploads in the background. enqueueWork wraps a JSON UploadJob in an Intent, and
 * onHandleWork passes it to a shared three-thread pool. upload decodes the job with Gson and
 * uploads only while RegisterCenter still holds the task id. Each progress item goes to
 * CenterManager first; then success or failure is written to CloudUploadTb, and success also posts
 * a CloudResultOp event. When the upload call returns data, a CloudUploadItemFinished event
 * reports the cloud tag, the target parent and the new file id.
 */
package com.zenrivio.anytrans.daemonservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.center.CenterManager;
import com.zenrivio.anytrans.cloud.CloudClient;
import com.zenrivio.anytrans.cloud.UploadJob;
import com.zenrivio.anytrans.daemonservice.base.BaseJobIntentService;
import com.zenrivio.anytrans.eventbus.CloudResultOp;
import com.zenrivio.anytrans.eventbus.CloudUploadItemFinished;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.sqlite.CloudUploadTb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.commonsharelib.RegisterCenter;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import misavik.basicmodel.CloudOperationFactory;
import misavik.basicmodel.CloudRespData;
import misavik.common.IUpload;

public class CloudUploadJobService extends BaseJobIntentService {
    private CloudClient cloudClient = new CloudClient();
    private CloudOperationFactory cloudOperationFactory = new CloudOperationFactory();
    /**
     * Created on the first success and then reused, so the same event object is posted for every
     * later success from this service instance.
     */
    private CloudResultOp cloudResultOp = null;

    static final int JOB_ID = 10113;
    /**
     * Static pool of three threads shared by every instance and created on the first work item.
     */
    private static ScheduledExecutorService executorService;

    public static void enqueueWork(String work) {
        Context context = MainApplication.getContext();
        Intent intent = new Intent();
        intent.putExtra("upload_work", work);
        CloudUploadJobService.enqueueWork(context, CloudUploadJobService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String work = null;
        if (intent == null) {
            return;
        }
        work = intent.getStringExtra("upload_work");
        if (TextUtils.isEmpty(work)) {
            return;
        }
        if (executorService == null) {
            executorService = Executors.newScheduledThreadPool(3);
        }
        String finalWork = work;
        executorService.execute(() -> {
            upload(finalWork);
        });
    }

    private void upload(String work) {
        Gson gson = new Gson();
        // The TypeToken yields UploadJob's type; for this non-generic class it decodes the same as
        // passing UploadJob.class.
        UploadJob uploadJob = gson.fromJson(work, new TypeToken<UploadJob>() {
        }.getType());
        // An unregistered task id skips the upload entirely, so no progress, table update or
        // finished event follows.
        if (RegisterCenter.getInstance().isRegistered(uploadJob.getTaskId())) {
            IUpload iUpload = cloudOperationFactory.createUploadOp(uploadJob.getCloudUserAuth().getCloudTag());
            // Unlike the download service, progress is forwarded before the table update. The
            // call's return value is used after it ends, and a null return means no finished-item
            // event is posted.
            CloudRespData cloudRespData = cloudClient.upload(iUpload, uploadJob.getCloudUserAuth(), uploadJob.getUploadRequest(), data -> {
                CenterManager.getInstance().onProgress(data);
                if (data.getTaskEnum() == TaskEnum.succeed) {
                    SqliteClientManager.getInstance().update(new CloudUploadTb(), null, null, data.getMemberId(), String.valueOf(TaskStateCode.succeed));
                    if (cloudResultOp == null) {
                        cloudResultOp = new CloudResultOp();
                    }
                    EventBusSendMsg.post(cloudResultOp);
                }
                if (data.getTaskEnum() == TaskEnum.failed) {
                    SqliteClientManager.getInstance().update(new CloudUploadTb(), null, null, data.getMemberId(), String.valueOf(TaskStateCode.failed));
                }
            });
            if (cloudRespData != null) {
                // The event carries the request's target as the parent id and the id the cloud
                // assigned to the new file.
                CloudUploadItemFinished cloudUploadItemFinished = new CloudUploadItemFinished();
                cloudUploadItemFinished.setCloudTag(uploadJob.getCloudUserAuth().getCloudTag());
                cloudUploadItemFinished.setParentId(uploadJob.getUploadRequest().getTarget());
                cloudUploadItemFinished.setFileId(cloudRespData.getFileMetaData().getFileId());
                EventBusSendMsg.post(cloudUploadItemFinished);
            }

        }

    }
}
