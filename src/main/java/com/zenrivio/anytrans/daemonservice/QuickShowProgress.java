/*
 * Builds a ProgressData record in the waiting state for a cloud download or upload and inserts it
 * through CenterManager. Downloads are marked as receive, with group, device, thumbnail and source
 * taken from the job. Uploads are marked as send, with the fixed source "cloudupload" and no group
 * or device.
 */
package com.zenrivio.anytrans.daemonservice;

import com.zenrivio.anytrans.center.CenterManager;
import com.zenrivio.anytrans.cloud.DownloadJob;
import com.zenrivio.anytrans.cloud.UploadJob;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;

import misavik.basicmodel.DownloadRequest;
import misavik.basicmodel.UploadRequest;

/**
 * 创建进度入数据库
 */
public class QuickShowProgress {

    public QuickShowProgress() {
    }

    public void showCloudLoad(DownloadJob message) {
        ProgressData progressData = new ProgressData();
        progressData.setGroupId(message.getGroupId());
        progressData.setDeviceId(message.getDeviceId());
        // The task id becomes the member id, matching the memberId that PhoneTransferService sets
        // as the task id.
        progressData.setMemberId(message.getTaskId());
        DownloadRequest downloadRequest = message.getDownloadRequest();
        progressData.setContentLength(downloadRequest.getSize());
        progressData.setThumbUrl(message.getDownloadRequest().getThumb());
        progressData.setTaskEnum(TaskEnum.waiting);
        progressData.setType(ProgressDataType.receive);
        progressData.setFrom(downloadRequest.getFrom());
        progressData.setPath(downloadRequest.getSavePath());
        // The displayed name is the last segment of the save path; for example,
        // "/sdcard/Download/a.jpg" gives "a.jpg".
        progressData.setFileName(new File(downloadRequest.getSavePath()).getName());
        CenterManager.getInstance().insertProgress(progressData);
    }

    public void showCloudUpload(UploadJob message) {
        ProgressData progressData = new ProgressData();
        UploadRequest uploadRequest = message.getUploadRequest();
        // Upload progress is keyed by the upload task id, with the file name taken from the
        // request rather than from the source path.
        progressData.setMemberId(uploadRequest.getTaskId());
        progressData.setContentLength(uploadRequest.getSize());
        progressData.setFileName(uploadRequest.getName());
        progressData.setType(ProgressDataType.send);
        progressData.setPath(uploadRequest.getSource());
        progressData.setTaskEnum(TaskEnum.waiting);
        progressData.setFrom("cloudupload");
        CenterManager.getInstance().insertProgress(progressData);
    }
}
