/*
 * Queues incoming file downloads from another device as JobIntentService work and runs each one on
 * a thread pool. Each file is fetched either over HTTP from the sending phone or through the cloud
 * download pipeline. Work arrives three ways: a JSON TransferAsk, a single DownloadData from the
 * resume path, or a retry of failed history records. All of them become Intents that carry the
 * download JSON plus connection extras. onHandleWork sends priority work to a five-thread pool and
 * other work to a three-thread pool. The static taskEnumMap, keyed by memberId, stops the same
 * file being queued twice on the priority path and is cleared when each run ends.
 */
package com.zenrivio.anytrans.daemonservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.center.CenterManager;
import com.zenrivio.anytrans.center.CloudDownloadJob;
import com.zenrivio.anytrans.cloud.DownloadJob;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.base.BaseJobIntentService;
import com.zenrivio.anytrans.googlefirebase.transfer.TransferProcess;
import com.zenrivio.anytrans.sqlite.NotPeristTb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.PhoneFileDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.protocol.taskenum.TaskStateCode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import misavik.util.TextUtil;

/**
 * 定义PhoneTransferService服务
 */
public class PhoneTransferService extends BaseJobIntentService {
    /**
     * Every enqueue call uses this one id, since JobIntentService expects a fixed job id for each
     * service class.
     */
    static final int JOB_ID = 10115;
    /**
     * Both pools are created on first use in onHandleWork; being static, they outlive any single
     * service instance.
     */
    private static ScheduledExecutorService executorService;
    private static ScheduledExecutorService priorityExecutorService;

    private final static String TAG = PhoneTransferService.class.getName();
    /**
     * 文件传输队列
     */
    private static Map<String, TaskEnum> taskEnumMap = Collections.synchronizedMap(new HashMap<>());

    /**
     * Queues one job per DownloadData in the request. These jobs set neither continueDownload nor
     * priority, so they go to the three-thread pool, start from offset 0 and are not checked
     * against taskEnumMap.
     */
    public static void enqueueWork(String workInfo) {
        TransferAsk transferAsk = FastTransJson.fromToJson(workInfo, TransferAsk.class);
        if (transferAsk != null) {
            if (transferAsk.getDownloadDatas() != null) {
                // For example, a request with three files records amount "3". The event is logged
                // once per request, before any download runs.
                TransferProcess.trackMap.put("amount", "" + transferAsk.getDownloadDatas().size());
                TransferProcess.trackMap.put("groupId", transferAsk.getGroupId());
                TransferProcess.trackMap.put("result", "success");
                TransferProcess.trackComplete("transfer_received_content_result");
                for (DownloadData downloadData : transferAsk.getDownloadDatas()) {
                    Intent intent = new Intent();
                    intent.putExtra("phone_download_work", FastTransJson.toJson(downloadData));
                    // The request must carry WifiConnectionData; if it is missing, this line
                    // throws to the caller.
                    intent.putExtra("ip", transferAsk.getWifiConnectionData().getIp());
                    intent.putExtra("deviceId", transferAsk.getWifiConnectionData().getDeviceId());
                    intent.putExtra("groupId", transferAsk.getGroupId());
                    intent.putExtra("fileType", transferAsk.getFileType());
                    enqueueWork(MainApplication.getContext(), PhoneTransferService.class, JOB_ID
                            , intent);
                }
            }
        }
    }

    /**
     * 自定义下载work
     * 接收完请求后转化
     *
     * @param ip
     * @param remoteDeviceId
     * @param downloadData
     */
    public static void enqueueWork(String ip, String remoteDeviceId, String groupId, String taskCategory, DownloadData downloadData) {
        // Locking on the synchronized map itself, which is its mutex, makes the contains check and
        // the put a single step, so two threads cannot both queue the same memberId.
        synchronized (taskEnumMap) {
            // A duplicate memberId is dropped silently while the earlier job is still queued or
            // running.
            if (taskEnumMap.containsKey(downloadData.getMemberId())) {
                LogMessagerUtil.logDebug(TAG, "Task is  running:" + downloadData.getMemberId());
                return;
            }
            taskEnumMap.put(downloadData.getMemberId(), TaskEnum.running);
        }
        Intent intent = new Intent();
        intent.putExtra("phone_download_work", FastTransJson.toJson(downloadData));
        intent.putExtra("ip", ip);
        intent.putExtra("deviceId", remoteDeviceId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("taskCategory", taskCategory);
        // continueDownload makes downloadFileFromPhone resume from the local file length; priority
        // routes the job to the five-thread pool.
        intent.putExtra("continueDownload", true);
        intent.putExtra("priority", true);
        Context context = MainApplication.getContext();
        enqueueWork(context, PhoneTransferService.class, JOB_ID
                , intent);

    }

    /**
     * Returns 0 if at least one file was requeued, -1 if no IP can be found for the device, and -2
     * if there was nothing to retry. An empty IP is looked up through the device id.
     */
    public static int retryWork(TransferRetryData retryData) {
        String ip = retryData.getIp();
        String deviceId = retryData.getDeviceId();
        if (TextUtil.isEmpty(ip)) {
            WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getDeviceByDeviceId(deviceId);
            if (wifiConnectionData != null)
                ip = wifiConnectionData.getIp();
        }
        if (TextUtil.isEmpty(ip)) {
            return -1;
        }
        String memberId = retryData.getMemberId();
        // An empty memberId means retry the whole group: every history row in groupId whose state
        // is failed is requeued with the same ip and device.
        if (TextUtil.isEmpty(memberId)) {
            List<TransferHistoryBean> transferHistoryBeans = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", retryData.getGroupId());
            boolean retry = false;
            if (transferHistoryBeans != null) {
                for (TransferHistoryBean transferHistoryBean : transferHistoryBeans) {
                    if (transferHistoryBean.getState() == TaskStateCode.failed) {
                        retry(ip, deviceId, transferHistoryBean.getMemberId(), retryData.getTaskCategory(), transferHistoryBean);
                        retry = true;
                    }
                }
            }
            if (retry)
                return 0;
            return -2;
        } else {
            // With a memberId, only that one history row is retried, whatever its state.
            TransferHistoryBean transferHistoryBean = SqliteClientManager.getInstance().query(new TransferHistoryTb(), "memberId", memberId);
            if (transferHistoryBean == null) {
                return -2;
            }
            // Updates the progress cache entry for this group and file before requeueing; the
            // whole-group path skips this step.
            TransferProgressCacheManager.getInstance().retryFailedToWaiting(transferHistoryBean.getGroupId(), transferHistoryBean.getMemberId());
            retry(ip, deviceId, memberId, retryData.getTaskCategory(), transferHistoryBean);
            return 0;
        }
    }

    /**
     * Rebuilds a DownloadData from the stored history row. File type is not set, so download()
     * routes the job by taskCategory alone: "cloud" goes to the cloud pipeline, anything else to
     * the phone. The job then passes through the deduplicating enqueue, so a file already running
     * is silently skipped even though retryWork reports 0.
     */
    private static void retry(String ip, String deviceId, String memberId, String taskCategory, TransferHistoryBean transferHistoryBean) {
        DownloadData downloadData = new DownloadData();
        downloadData.setSavePath(transferHistoryBean.getPath());
        downloadData.setThumbnail(transferHistoryBean.getThumbnail());
        downloadData.setSize(transferHistoryBean.getSize());
        downloadData.setUrl(transferHistoryBean.getDownloadUrl());
        downloadData.setName(transferHistoryBean.getName());
        downloadData.setMemberId(memberId);
        enqueueWork(ip, deviceId, transferHistoryBean.getGroupId(), taskCategory, downloadData);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }
        DownloadData downloadData = FastTransJson.fromToJson(intent.getStringExtra("phone_download_work"), DownloadData.class);
        String ip = intent.getStringExtra("ip");
        String deviceId = intent.getStringExtra("deviceId");
        String groupId = intent.getStringExtra("groupId");
        String taskCategory = intent.getStringExtra("taskCategory");
        boolean continueDownload = intent.getBooleanExtra("continueDownload", false);
        boolean priority = intent.getBooleanExtra("priority", false);
        // onHandleWork returns as soon as the task is handed to a pool, so JobIntentService treats
        // the job as finished while the download keeps running on the pool thread.
        if (priority) {
            if (priorityExecutorService == null)
                priorityExecutorService = Executors.newScheduledThreadPool(5);
            priorityExecutorService.execute(() -> {
                try {
                    download(ip, deviceId, groupId, taskCategory, downloadData, continueDownload);
                } catch (Exception e) {
                    LogMessagerUtil.logERROR(TAG, "download work from another device ex:" + e.getMessage());
                } finally {
                    // The entry is removed whether the download finished or threw, so the same
                    // file can be queued again.
                    taskEnumMap.remove(downloadData.getMemberId());
                }
            });
            return;
        }
        if (executorService == null)
            executorService = Executors.newScheduledThreadPool(3);
        executorService.execute(() -> {
            try {
                download(ip, deviceId, groupId, taskCategory, downloadData, continueDownload);
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "download work from another device ex:" + e.getMessage());
            } finally {
                taskEnumMap.remove(downloadData.getMemberId());
            }
        });
    }

    /**
     * A taskCategory of "cloud" takes precedence; otherwise the file's own type decides. Only a
     * type of exactly "cloud" uses the cloud pipeline, and everything else, including null,
     * downloads from the phone at ip.
     */
    private void download(String ip, String deviceId, String groupId, String taskCategory, DownloadData downloadData, boolean continueDownload) {
        if (!TextUtils.isEmpty(taskCategory) && taskCategory.equals("cloud")) {
            downloadFileFromCloud(deviceId, groupId, downloadData, continueDownload);
            return;
        }
        if ("cloud".equals(downloadData.getFileType())) {
            downloadFileFromCloud(deviceId, groupId, downloadData, continueDownload);
        } else {
            downloadFileFromPhone(ip, deviceId, groupId, downloadData, continueDownload);
        }
    }

    /**
     * For cloud items the url field holds a serialized DownloadJob. Its task id, device and group
     * are overwritten with this transfer's values before it is recorded and delivered.
     */
    private void downloadFileFromCloud(String remoteDeviceId, String groupId, DownloadData downloadData, boolean continueDownload) {
        try {
            DownloadJob downloadJob = FastTransJson.fromToJson(downloadData.getUrl(), DownloadJob.class);
            downloadJob.getDownloadRequest().setSavePath(downloadData.getSavePath());
            downloadJob.getDownloadRequest().setTaskId(downloadData.getMemberId());
            downloadJob.getDownloadRequest().setRemoteDeviceId(remoteDeviceId);
            downloadJob.getDownloadRequest().setGroupId(groupId);
            downloadJob.setTaskId(downloadData.getMemberId());
            downloadJob.setDeviceId(remoteDeviceId);
            downloadJob.setGroupId(groupId);


            // Inserts a waiting progress record for the job before it is delivered to
            // CenterManager as a one-element queue handled by CloudDownloadJob.
            QuickShowProgress quickShowProgress = new QuickShowProgress();
            quickShowProgress.showCloudLoad(downloadJob);
            List<String> taskQueue = new ArrayList<>();
            taskQueue.add(FastTransJson.toJson(downloadJob));
            CenterManager.getInstance().deliver(new NotPeristTb(), taskQueue, new CloudDownloadJob());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "enqueue download work from another device ex:" + ex.getMessage());
        }
    }

    private void downloadFileFromPhone(String ip, String deviceId, String groupId, DownloadData downloadData, boolean continueDownload) {
        Map<String, String> params = new HashMap<>();
        long size = downloadData.getSize();
        // The size is sent only when known; zero or a negative size leaves the parameter out.
        if (size > 0)
            params.put("size", String.valueOf(size));
        String savePath = downloadData.getSavePath();
        params.put("savePath", savePath);
        params.put("remote_deviceId", deviceId);
        params.put("filename", downloadData.getName());
        Map<String, String> headers = new HashMap<>();
        long offset = 0;
        // Resume starts at the current length of the local file. Example: an existing file of 4000
        // bytes with size 10000 gives "bytes=4000-9999" and offset 4000. An unknown size gives the
        // open range "bytes=4000-". A missing file gives offset 0.
        if (continueDownload) {
            File file = new File(savePath);
            if (file.exists()) {
                offset = file.length();
            }
            headers.put("Range", "bytes=" + offset + "-" + (downloadData.getSize() > 0 ? String.valueOf(downloadData.getSize() - 1) : ""));
            params.put("offset", offset + "");
        }
        // The header carries this device's own id, while the params carry the remote one.
        headers.put("deviceId", ServerConfig.getInstance().getDeviceId());
        headers.put("groupId", groupId);
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setId(downloadData.getMemberId());
        httpRequestData.setUrl(UrlUtil.getAddress(ip, downloadData.getUrl(), false));
        httpRequestData.setParamsBody(params);
        httpRequestData.setHeaders(headers);

        // Called for each progress update. A successful apk download is tagged with category "apk"
        // before posting.
        PhoneFileDownloader.getInstance().download(httpRequestData, receiveProgressData -> {
            if (receiveProgressData.getTaskEnum() == TaskEnum.succeed
                    && "apk".equals(downloadData.getFileType())) {
                receiveProgressData
                        .setCategory("apk");
            }
            // Failed, cancel and succeed are the terminal states tracked here. Only succeed is
            // reported as complete; the other two are reported as errors.
            if ((receiveProgressData.getTaskEnum() == TaskEnum.failed
                    || receiveProgressData.getTaskEnum() == TaskEnum.cancel
                    || receiveProgressData.getTaskEnum() == TaskEnum.succeed)) {
                TransferProcess.trackMap.put("fileId", receiveProgressData.getMemberId());
                TransferProcess.trackMap.put("groupId", receiveProgressData.getGroupId());
                TransferProcess.trackMap.put("result", receiveProgressData.getTaskEnum().toString());
                if (receiveProgressData.getTaskEnum() == TaskEnum.succeed)
                    TransferProcess.trackComplete("transfer_received_content_result");
                else TransferProcess.trackError("transfer_received_content_result");
            }
            // Every update is posted to the cache, including intermediate and non-terminal ones.
            TransferProgressCacheManager.getInstance().post(receiveProgressData);
        });
    }
}
