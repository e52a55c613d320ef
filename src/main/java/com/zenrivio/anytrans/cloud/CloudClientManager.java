/*
 * A single shared instance routes cloud-drive work. Browsing and file operations look up a
 * provider op in CloudOperationFactory by the token's cloud tag and pass it to CloudClient.
 * Transfers are serialized to JSON, shown through QuickShowProgress and delivered to CenterManager
 * with the matching table and job handler. Cancel, pause and retry act by task id: they stop the
 * task in CenterManager, then delete or update its row in CloudUploadTb or CloudDownloadTb, or
 * rebuild the job from the stored row and enqueue it again. Upload and download calls also record
 * the direction last used, which getOp reports.
 */
package com.zenrivio.anytrans.cloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.center.CenterManager;
import com.zenrivio.anytrans.center.CloudDownloadJob;
import com.zenrivio.anytrans.center.CloudUploadJob;
import com.zenrivio.anytrans.cmodel.cloud.QueryCloudTransferParam;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.QuickShowProgress;
import com.zenrivio.anytrans.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.sqlite.CloudUploadTb;
import com.zenrivio.anytrans.sqlite.model.CloudLoadBean;
import com.zenrivio.anytrans.sqlite.model.CloudUploadBean;
import com.zenrivio.anytrans.util.Base64Util;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudOperationFactory;
import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudCreate;
import misavik.common.ICloudDelete;
import misavik.common.ICloudFileList;
import misavik.common.ICloudFileMeta;
import misavik.common.ICloudMove;
import misavik.common.ICloudRename;
import misavik.common.ICloudUser;
import misavik.common.IShareLink;

public class CloudClientManager {

    private static final String TAG = CloudClientManager.class.getName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CloudClientManager instance;

    /**
     * Caches the local cloudplay URL built by getDownloadUrl, keyed by file id; nothing in this
     * class removes entries, so a file keeps its first URL, and the save path encoded in it, for
     * the life of the singleton.
     */
    private Map<String, String> fileIdToUrl = new HashMap<>();

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static CloudClientManager getInstance() {
        if (instance == null) {
            synchronized (CloudClientManager.class) {
                if (instance == null) {
                    instance = new CloudClientManager();
                }
            }
        }
        return instance;
    }

    private CloudClientManager() {

    }

    /**
     * Direction of the transfer page last used. Each upload and download call sets it, as does
     * switchCloudOp, and getOp reads it; it starts as download.
     */
    private CloudOp cloudOpPage = CloudOp.download;

    private CloudOperationFactory cloudOperationFactory = new CloudOperationFactory();

    /**
     * Receives the provider op for each browsing method together with the token and the consumer.
     */
    private CloudClient cloudClient = new CloudClient();

    /**
     * Shows each transfer's progress as it is queued, before the job is delivered to
     * CenterManager.
     */
    private QuickShowProgress quickShowProgress = new QuickShowProgress();

    /**
     * These two tables serve cancel, retry, pause and history; the enqueue paths pass fresh table
     * instances to CenterManager instead.
     */
    private CloudUploadTb cloudUploadTb = new CloudUploadTb();

    private CloudDownloadTb cloudDownloadTb = new CloudDownloadTb();

    /**
     * switchCloudOp accepts only the two constants and every other write is one of them, so
     * cloudOpPage is never null; the download fallback only guards the field.
     */
    public CloudOp getOp() {
        if (cloudOpPage == CloudOp.upload || cloudOpPage == CloudOp.download) {
            return cloudOpPage;
        }
        return CloudOp.download;
    }

    /**
     * Null is the only value this guard can reject, since the enum has just upload and download;
     * the page is then left unchanged.
     */
    public void switchCloudOp(CloudOp cloudOp) {
        if (cloudOp != CloudOp.upload && cloudOp != CloudOp.download) {
            return;
        }
        this.cloudOpPage = cloudOp;
    }

    /**
     * If the factory has no op for the tag, this and the operation methods below return without
     * calling the consumer (move answers null). Only cloudUser records an error event in that case.
     */
    public void cloudUser(CloudUserAuth token, IConsumer<CloudUser> consumer) {
        // The token's cloud tag selects the provider implementation; every operation below repeats
        // this lookup.
        final ICloudUser cloudUserOp = cloudOperationFactory.createCloudUserOp(token.getCloudTag());
        if (cloudUserOp == null) {
            TrackCloudAdd.trackError();
            return;
        }
        cloudClient.cloudUser(cloudUserOp, token, consumer);
    }

    /**
     * Fetches one page of a folder listing as described by pageQuery, handed to the consumer as a
     * list.
     */
    public void list(CloudUserAuth token, PageQuery pageQuery, IConsumer<List<FileMetaData>> consumer) {
        final ICloudFileList cloudFileListOp = cloudOperationFactory.createCloudFileListOp(token.getCloudTag());
        if (cloudFileListOp == null) {
            return;
        }
        cloudClient.pageList(cloudFileListOp, token, pageQuery, consumer);
    }

    public void searchRoot(String condition, CloudUserAuth token, IConsumer<FileMetaData> consumer){
        final ICloudFileList cloudFileListOp = cloudOperationFactory.createCloudFileListOp(token.getCloudTag());
        if (cloudFileListOp == null) {
            return;
        }
        // For pCloud every plus sign becomes a space, e.g. "summer+trip" becomes "summer trip";
        // other clouds get the condition unchanged. The tag check runs first, so condition is read
        // here only for pCloud.
        if (token.getCloudTag().equals("pcloud")&&condition.contains("+")) {
            condition=condition.replaceAll("\\+"," ");
        }
        cloudClient.searchRoot(condition,cloudFileListOp,token,consumer);
    }
    /**
     * Like searchRoot but scoped to folderId, and without the pCloud plus-sign rewrite.
     */
    public void searchFolder(String folderId,String condition, CloudUserAuth token, IConsumer<FileMetaData> consumer){
        final ICloudFileList cloudFileListOp = cloudOperationFactory.createCloudFileListOp(token.getCloudTag());
        if (cloudFileListOp == null) {
            return;
        }
        cloudClient.searchFolder(folderId,condition,cloudFileListOp,token,consumer);
    }
    /**
     * Enqueues one prepared job: serialize to JSON, show progress, then deliver with a download
     * table and job handler. Enqueue errors are logged and not thrown, so callers such as retry
     * get no error back.
     */
    public void download(DownloadJob downloadJob) {
        cloudOpPage = CloudOp.download;
        try {
            List<String> datas = new ArrayList<>();
            datas.add(new Gson().toJson(downloadJob));
            quickShowProgress.showCloudLoad(downloadJob);
            CenterManager.getInstance().deliver(new CloudDownloadTb(), datas, new CloudDownloadJob());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "enqueue download work ex:" + ex.getMessage());
        }


    }

    /**
     * Builds one DownloadJob per selected file inside RxJavaUtil.syncRun and delivers them all in
     * one CenterManager call. Each job gets a fresh GUID as task id, the file's thumbnail and
     * size, and a save path in the downloader folder. Unlike the single-job overload, this method
     * catches no exception.
     */
    public void download(List<FileMetaViewData> files, CloudUserAuth token) {
        cloudOpPage = CloudOp.download;
        new RxJavaUtil<String>().syncRun("", callback -> {
            List<String> downJobs = new ArrayList<>();
            Map<String, Integer> batchNames = new HashMap<>();
            for (int i = 0; i < files.size(); i++) {
                DownloadRequest downloadRequest = new DownloadRequest();
                FileMetaViewData file = files.get(i);
                downloadRequest.setFileId(file.getFileId());
                // The download folder is requested again for each file. The name is made unique
                // against that folder first, then against names given earlier in this batch.
                String savePath = new CreateAlbum().createDownloader();
                // Names already given in this batch count as taken, so each file gets its own path.
                String fileName = FileUtil.getFastUniqueFileName(batchNames, FileUtil.getUniqueFileName(savePath, file.getName()));
                // Recorded after naming so the next file in the loop sees it as taken; the value 1
                // is only a marker.
                batchNames.put(fileName, 1);
                downloadRequest.setSavePath(FileUtil.comebine(savePath, fileName));
                downloadRequest.setThumb(file.getThumbnailUrl());
                // Matches the from tag that CloudTransferHistory.readDownload gives history
                // entries.
                downloadRequest.setFrom("minecloudLoad");
                downloadRequest.setSize(file.getSize());
                downloadRequest.setTaskId(GenerateUniqueId.getGuid());
                // The request's task id is also the job id, so one id identifies the job for
                // cancel, pause and retry.
                DownloadJob downloadJob = new DownloadJob(downloadRequest.getTaskId(), token, downloadRequest);
                downJobs.add(new Gson().toJson(downloadJob));
                quickShowProgress.showCloudLoad(downloadJob);
            }
            CenterManager.getInstance().deliver(new CloudDownloadTb(), downJobs, new CloudDownloadJob());
        });
    }

    /**
     * Hands callback a URL on the app's local server whose q parameter is the URL-encoded JSON of
     * a new DownloadJob. A cached URL for fileId is returned at once, so a later call's savePath
     * is ignored for that file. With a null callback nothing is returned or cached.
     */
    public void getDownloadUrl(CloudUserAuth cloudUserAuth, String fileId, String savePath, IConsumer<String> callback) {
        String url = fileIdToUrl.get(fileId);
        if (url != null && callback != null) {
            callback.accept(url);
            return;
        }
        final DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.setFileId(fileId);
        downloadRequest.setSavePath(savePath);
        DownloadJob downloadJob = new DownloadJob(GenerateUniqueId.getGuid(), cloudUserAuth, downloadRequest);
        String jobJson = new Gson().toJson(downloadJob);
        String param = UrlUtil.urlEncode(jobJson);
        url = StringUtils.format("http://127.0.0.1:%s/cloudplay?q=%s", ServerConfig.getInstance().getPort(), param);
        if (callback != null) {
            // Cached only when a callback receives it, so a call with a null callback leaves the
            // map unchanged.
            fileIdToUrl.put(fileId, url);
            callback.accept(url);
        }
    }

    /**
     * Same steps as the single download: mark the upload page, serialize, show progress, then
     * deliver with an upload table and job handler; enqueue errors are only logged.
     */
    public void upload(UploadJob uploadJob) {
        cloudOpPage = CloudOp.upload;
        try {
            List<String> datas = new ArrayList<>();
            datas.add(new Gson().toJson(uploadJob));
            quickShowProgress.showCloudUpload(uploadJob);
            CenterManager.getInstance().deliver(new CloudUploadTb(), datas, new CloudUploadJob());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "enqueue upload work ex:" + ex.getMessage());
        }
    }

    /**
     * Shows progress for every job in list order, then delivers all the serialized jobs in one
     * call. An exception before delivery is logged, and none of the list is delivered.
     */
    public void upload(List<UploadJob> uploadJobs) {
        cloudOpPage = CloudOp.upload;
        new RxJavaUtil<String>().syncRun("", callback -> {
            try {
                List<String> datas = new ArrayList<>();
                Gson gson = new Gson();
                for (UploadJob uploadJob : uploadJobs) {
                    quickShowProgress.showCloudUpload(uploadJob);
                    datas.add(gson.toJson(uploadJob));
                }
                CenterManager.getInstance().deliver(new CloudUploadTb(), datas, new CloudUploadJob());
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "enqueue upload work ex:" + ex.getMessage());
            }
        });
    }

    public void delete(final CloudUserAuth token, List<FileMetaViewData> fileMetaViewDatas, IConsumer<FileMetaViewData> resultConsumerSimple, IConsumer<DeleteResult> resultConsumerBatch) {
        final ICloudDelete deleteOp = cloudOperationFactory.createDeleteOp(token.getCloudTag());
        if (deleteOp == null) {
            return;
        }
        cloudClient.delete(deleteOp, token, fileMetaViewDatas, resultConsumerSimple, resultConsumerBatch);
    }

    public void create(CloudUserAuth cloudUserAuth, String folderName, String parentId, IConsumer<FileMetaViewData> resultConsumerSimple) {
        final ICloudCreate iCloudCreate = cloudOperationFactory.createCreateFolderOp(cloudUserAuth.getCloudTag());
        if (iCloudCreate == null) {
            return;
        }
        cloudClient.createFolder(iCloudCreate, cloudUserAuth, folderName, parentId, resultConsumerSimple);
    }

    public void getMetaData(CloudUserAuth cloudUserAuth, String parentId, String fileId, boolean isFolder, IConsumer<FileMetaData> callback) {
        final ICloudFileMeta iCloudFileMeta = cloudOperationFactory.createFileMetaDataOp(cloudUserAuth.getCloudTag());
        if (iCloudFileMeta == null) {
            return;
        }
        cloudClient.getMetaData(iCloudFileMeta, cloudUserAuth, parentId, fileId, isFolder, callback);
    }

    public void rename(CloudUserAuth cloudUserAuth, FileMetaViewData oldFileMetaViewData, String newName, IConsumer<FileMetaViewData> resultConsumer) {
        final ICloudRename iCloudRename = cloudOperationFactory.createRenameOp(cloudUserAuth.getCloudTag());
        if (iCloudRename == null) {
            return;
        }
        cloudClient.rename(iCloudRename, cloudUserAuth, oldFileMetaViewData, newName, resultConsumer);
    }

    /**
     * Unlike the other operations, a cloud without a move op still answers: the consumer gets
     * null, so a null MoveResult means the tag has no move op.
     */
    public void move(CloudUserAuth cloudUserAuth, List<FileMetaViewData> fileMetaViewData, String targetId, IConsumer<MoveResult> resultConsumer) {
        final ICloudMove iCloudMove = cloudOperationFactory.createMoveOp(cloudUserAuth.getCloudTag());
        if (iCloudMove == null) {
            if (resultConsumer != null) {
                resultConsumer.accept(null);
            }
            return;
        }
        cloudClient.move(iCloudMove, cloudUserAuth, fileMetaViewData, targetId, resultConsumer);
    }


    /**
     * Asks the provider for a share link inside RxJavaUtil.syncRun and passes the returned string
     * to resultConsumer, if one was given.
     */
    public void share(CloudUserAuth cloudUserAuth, String fileId, IConsumer<String> resultConsumer) {
        final IShareLink shareLinkOp = cloudOperationFactory.createShareLinkOp(cloudUserAuth.getCloudTag());
        if (shareLinkOp == null) {
            return;
        }
        new RxJavaUtil<String>().syncRun(fileId, id -> {
            return shareLinkOp.getShareLink(cloudUserAuth, fileId);
        }, url -> {
            if (resultConsumer != null) {
                resultConsumer.accept(url);
            }
        });
    }

    /**
     * Stops the task in CenterManager first, then deletes its row from the table for that
     * direction, so the table's history no longer holds it.
     */
    public void cancel(CloudOp type, String taskId) {
        CenterManager.getInstance().cancel(taskId);
        switch (type) {
            case upload:
                cloudUploadTb.delete(null, taskId);
                break;
            case download:
                cloudDownloadTb.delete(null, taskId);
                break;
        }
    }

    /**
     * Cancels each listed id (a null collection skips this step), then calls the table's delete
     * with no task id, unlike cancel, which passes one. Tasks whose ids are not in taskIds are not
     * cancelled in CenterManager.
     */
    public void cancelAll(CloudOp type, Collection<String> taskIds) {
        if (taskIds != null) {
            Iterator<String> iterator = taskIds.iterator();
            while (iterator.hasNext()) {
                CenterManager.getInstance().cancel(iterator.next());
            }
        }
        switch (type) {
            case upload:
                cloudUploadTb.delete(null, null);
                break;
            case download:
                cloudDownloadTb.delete(null, null);
                break;
        }
    }


    /**
     * Reads a page of saved transfer rows; start and count go to the table query as strings. When
     * rows come back and callback is non-null, each row is inserted into CenterManager's progress
     * list through intoCenter.
     */
    public void loadHistory(String start, String count, CloudOp cloudOp, IConsumer<List<ProgressData>> callback) {
        QueryCloudTransferParam param = new QueryCloudTransferParam();
        param.setStart(start);
        param.setCount(count);
        param.setCloudOp(cloudOp);
        new RxJavaUtil<List<ProgressData>>().syncRun(param, cback -> {
            return list(param);
        }, progressDatas -> {
            if (progressDatas != null && callback != null) {
                intoCenter(progressDatas);
            }
        });
    }


    /**
     * Chooses the upload or download table by the param's direction; returns null when that
     * table's query returns null.
     */
    private List<ProgressData> list(QueryCloudTransferParam queryCloudTransferParam) {
        List<ProgressData> progressDatas = null;
        CloudTransferHistory cloudTransferHistory = new CloudTransferHistory();
        switch (queryCloudTransferParam.getCloudOp()) {
            case upload:
                progressDatas = cloudTransferHistory.readUpload(queryCloudTransferParam.getStart(), queryCloudTransferParam.getCount(), cloudUploadTb);
                break;
            case download:
                progressDatas = cloudTransferHistory.readDownload(queryCloudTransferParam.getStart(), queryCloudTransferParam.getCount(), cloudDownloadTb);
                break;
        }
        return progressDatas;
    }

    /**
     * Inserts in list order; a null list does nothing.
     */
    private void intoCenter(List<ProgressData> progressDatas) {
        if (progressDatas == null) {
            return;
        }
        for (ProgressData progressData : progressDatas) {
            CenterManager.getInstance().insertProgress(progressData);
        }
    }

    /**
     * Re-enqueues every stored job whose task id is a key in failedTasks; the map's values are
     * never read. Each match is decoded, marked as a retry and sent through upload or download,
     * which also show its progress and switch cloudOpPage.
     */
    public void retryAll(CloudOp cloudOp, Map<String, Integer> failedTasks) {
        Gson gson = new Gson();
        switch (cloudOp) {
            case upload:
                cloudUploadTb.queryAll(null, null, false, cloudUploadBean -> {
                    if (cloudUploadBean == null) {
                        return;
                    }
                    if (!failedTasks.containsKey(cloudUploadBean.getTaskId())) {
                        return;
                    }
                    // The row's data holds the job as Base64 text of its JSON.
                    String task = Base64Util.decode(cloudUploadBean.getData());
                    UploadJob uploadJob = gson.fromJson(task, new TypeToken<UploadJob>() {
                    }.getType());
                    // The retry flag travels with the job into CenterManager, and the deserialized
                    // task id is the one stored before.
                    uploadJob.setRetry(true);
                    upload(uploadJob);
                });
                break;
            case download:
                cloudDownloadTb.queryAll(null, null, false, cloudDownloadBean -> {
                    if (cloudDownloadBean == null) {
                        return;
                    }
                    if (!failedTasks.containsKey(cloudDownloadBean.getTaskId())) {
                        return;
                    }
                    String task = Base64Util.decode(cloudDownloadBean.getData());
                    DownloadJob downloadJob = gson.fromJson(task, new TypeToken<DownloadJob>() {
                    }.getType());
                    downloadJob.setRetry(true);
                    download(downloadJob);
                });
                break;
        }
    }

    /**
     * Rebuilds one stored job by task id and enqueues it again with its retry flag set. A missing
     * upload row is logged, while a missing download row returns silently.
     */
    public void retry(CloudOp cloudOp, String taskId) {
        Gson gson = new Gson();
        switch (cloudOp) {
            case upload:
                CloudUploadBean cloudUploadBean = cloudUploadTb.query(null, taskId);
                if (cloudUploadBean == null) {
                    LogMessagerUtil.logERROR(TAG, "CloudUploadBean query is null");
                    return;
                }
                String task = Base64Util.decode(cloudUploadBean.getData());
                UploadJob uploadJob = gson.fromJson(task, new TypeToken<UploadJob>() {
                }.getType());
                uploadJob.setRetry(true);
                upload(uploadJob);
                break;
            case download:
                CloudLoadBean cloudDownloadBean = cloudDownloadTb.query(null, taskId);
                if (cloudDownloadBean == null) {
                    return;
                }
                String download = Base64Util.decode(cloudDownloadBean.getData());
                DownloadJob downloadJob = gson.fromJson(download, new TypeToken<DownloadJob>() {
                }.getType());
                downloadJob.setRetry(true);
                download(downloadJob);
                break;
        }
    }

    /**
     * Stops the task in CenterManager as cancel does, but keeps the row and sets its state to 2;
     * retry can later read that row back by task id.
     */
    public void pause(CloudOp cloudOp, String taskId) {
        CenterManager.getInstance().cancel(taskId);
        switch (cloudOp) {
            case upload:
                // 2: paused state in the table
                int state = 2;
                cloudUploadTb.update(null, null, taskId, String.valueOf(state));
                break;
            case download:
                int dState = 2;
                cloudDownloadTb.update(null, null, taskId, String.valueOf(dState));
                break;
        }
    }

    /**
     * Cancels only the task ids that are keys of running, ignoring the values. The two table
     * updates then mark running (1) and waiting (0) rows as paused (2), in that order.
     */
    public void pauseAll(CloudOp cloudOp, Map<String, Integer> running) {
        for (String tid : running.keySet()) {
            CenterManager.getInstance().cancel(tid);
        }
        // table states: 0 waiting, 1 running, 2 paused
        switch (cloudOp) {
            case upload:
                cloudUploadTb.update("state", "state", String.valueOf(1), String.valueOf(2));
                cloudUploadTb.update("state", "state", String.valueOf(0), String.valueOf(2));
                break;
            case download:
                cloudDownloadTb.update("state", "state", String.valueOf(1), String.valueOf(2));
                cloudDownloadTb.update("state", "state", String.valueOf(0), String.valueOf(2));
                break;
        }
    }
}
