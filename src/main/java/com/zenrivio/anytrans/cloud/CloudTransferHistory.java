/*
 * Turns saved cloud transfer rows into ProgressData for the transfer history list. readDownload
 * and readUpload each read one page from their table, skip rows created after the app started,
 * decode each row's Base64 JSON job, and fill in path, name, size, time and state. Stored states
 * pass through getTaskState and are then reduced to succeed, failed or pause, so no history entry
 * shows as running or waiting. A row that fails to decode is logged and left out, and the rest of
 * the page is still returned.
 */
package com.zenrivio.anytrans.cloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.sqlite.CloudDownloadTb;
import com.zenrivio.anytrans.sqlite.CloudUploadTb;
import com.zenrivio.anytrans.sqlite.model.CloudLoadBean;
import com.zenrivio.anytrans.sqlite.model.CloudUploadBean;
import com.zenrivio.anytrans.util.Base64Util;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

public class CloudTransferHistory {

    private static final String TAG = CloudTransferHistory.class.getName();

    /**
     * Counts rows in both tables with fresh table instances. The create-time filter does not apply
     * here, so the total can exceed what the read methods return.
     */
    public int readCount() {
        int total = 0;
        total += new CloudDownloadTb().getCount();
        total += new CloudUploadTb().getCount();
        return total;
    }

    /**
     * start and limit go to the table query as strings. A null query result yields null rather
     * than an empty list, while a page whose rows are all skipped yields an empty list.
     */
    public List<ProgressData> readDownload(String start, String limit, CloudDownloadTb cloudDownloadTb) {
        List<CloudLoadBean> cloudLoadBeans = cloudDownloadTb.query(start, limit, null, null);
        if (cloudLoadBeans == null) {
            return null;
        }
        Gson gson = new Gson();
        List<ProgressData> progresses = new ArrayList<>();
        for (CloudLoadBean cloudLoadBean : cloudLoadBeans) {
            try {
                // Only rows created at or before ServerConfig's app start time are listed; later
                // rows are skipped.
                if (cloudLoadBean.getCreateTime() > ServerConfig.getInstance().getAppStartTime()) {
                    continue;
                }
                ProgressData progressData = new ProgressData();
                String uploadJobStr = Base64Util.decode(cloudLoadBean.getData());
                DownloadJob downJob = gson.fromJson(uploadJobStr, new TypeToken<DownloadJob>() {
                }.getType());
                // For downloads the member id comes from the decoded job's task id, whereas
                // readUpload takes it from the row.
                progressData.setMemberId(downJob.getTaskId());
                progressData.setTaskEnum(getTaskState(cloudLoadBean.getState()));
                progressData.setPath(downJob.getDownloadRequest().getSavePath());
                progressData.setType(ProgressDataType.receive);
                progressData.setFrom("minecloudLoad");
                progressData.setTime(String.valueOf(cloudLoadBean.getCreateTime()));
                // The file name comes from the save path. The current size is the length of
                // whatever is on disk at that path, and stays unset when no file exists there yet.
                File file = new File(progressData.getPath());
                progressData.setFileName(file.getName());
                if (file.exists()) {
                    progressData.setCurrentSize(file.length());
                }
                progressData.setContentLength(downJob.getDownloadRequest().getSize());

                // Only succeed and failed are kept. Running, waiting, cancel and any unknown state
                // (mapped to running) all show as pause; for example, a row stored with state 1
                // maps to running and is listed as pause.
                if (TaskEnum.succeed == progressData.getTaskEnum()) {
                    progressData.setTaskEnum(TaskEnum.succeed);
                } else if (TaskEnum.failed == progressData.getTaskEnum()) {
                    progressData.setTaskEnum(TaskEnum.failed);
                } else {
                    progressData.setTaskEnum(TaskEnum.pause);
                }

                progresses.add(progressData);
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "read cloud download record ex:" + ex.getMessage());
            }
        }
        return progresses;
    }

    public List<ProgressData> readUpload(String start, String limit, CloudUploadTb cloudUploadTb) {
        List<CloudUploadBean> cloudLoadBeans = cloudUploadTb.query(start, limit, null, null);
        if (cloudLoadBeans == null) {
            return null;
        }
        Gson gson = new Gson();
        List<ProgressData> progresses = new ArrayList<>();
        for (CloudUploadBean cloudLoadBean : cloudLoadBeans) {
            try {
                if (cloudLoadBean.getCreateTime() > ServerConfig.getInstance().getAppStartTime()) {
                    continue;
                }
                ProgressData progressData = new ProgressData();
                String uploadJobStr = Base64Util.decode(cloudLoadBean.getData());
                UploadJob uploadJob = gson.fromJson(uploadJobStr, new TypeToken<UploadJob>() {
                }.getType());
                progressData.setMemberId(cloudLoadBean.getTaskId());
                progressData.setTaskEnum(getTaskState(cloudLoadBean.getState()));
                // The path is the upload's source file, and the file name below is its last path
                // element.
                progressData.setPath(uploadJob.getUploadRequest().getSource());
                progressData.setType(ProgressDataType.send);
                progressData.setFrom("cloudupload");
                progressData.setTime(String.valueOf(cloudLoadBean.getCreateTime()));
                if (TextUtil.isEmpty(progressData.getFileName())) {
                    File file = new File(progressData.getPath());
                    progressData.setFileName(file.getName());
                }
                progressData.setContentLength(uploadJob.getUploadRequest().getSize());
                // Same reduction as for downloads; no current size is set for uploads.
                if (TaskEnum.succeed == progressData.getTaskEnum()) {
                    progressData.setTaskEnum(TaskEnum.succeed);
                } else if (TaskEnum.failed == progressData.getTaskEnum()) {
                    progressData.setTaskEnum(TaskEnum.failed);
                } else {
                    progressData.setTaskEnum(TaskEnum.pause);
                }
                progresses.add(progressData);
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "read cloud upload record ex:" + ex.getMessage());
            }
        }
        return progresses;
    }

    // maps the state stored in the table to a task state
    private TaskEnum getTaskState(int state) {
        // Any value outside 0 to 5 stays running, which both read methods then show as pause.
        TaskEnum taskEnum = TaskEnum.running;
        switch (state) {
            case 1:
                taskEnum = TaskEnum.running;
                break;
            case 4:
                taskEnum = TaskEnum.cancel;
                break;
            case 2:
                taskEnum = TaskEnum.pause;
                break;
            case 0:
                taskEnum = TaskEnum.waiting;
                break;
            case 5:
                taskEnum = TaskEnum.succeed;
                break;
            case 3:
                taskEnum = TaskEnum.failed;
                break;
        }
        return taskEnum;
    }
}
