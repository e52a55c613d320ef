/*
 * Starts the send of one file. It stamps the ProgressData with a fresh member id, the task's group
 * and device ids and a waiting state, and reports that entry. It then builds the upload request
 * through CreateFileTranferportHttpRequestData and hands it to PhoneTransportClient, whose further
 * progress goes to the same consumer. A missing SendBean, or a file that is absent or empty, ends
 * the send with false, and for the file cases a failed state is reported first. Any exception is
 * logged and also yields false.
 */
package com.zenrivio.anytrans.cmodel.common;

import com.zenrivio.anytrans.cmodel.phonetransport.PhoneTransportClient;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;

public class TransferCore {
    private static final String TAG = TransferCore.class.getName();
    private CreateFileTranferportHttpRequestData createFileTranferportHttpRequestData = new CreateFileTranferportHttpRequestData();
    private PhoneTransportClient phoneTransportClient = new PhoneTransportClient();

    public boolean send(TaskCommonInfo taskCommonInfo, ProgressData progressData, IConsumer<ProgressData> progressDataIConsumer) {
        try {

            // The same GUID becomes both the progress member id and the bean's task id, so the
            // taskId header sent by the request builders matches this progress entry.
            String memberId = GenerateUniqueId.getGuid();
            progressData.setMemberId(memberId);
            progressData.setGroupId(taskCommonInfo.getGroupId());
            progressData.setDeviceId(taskCommonInfo.getDeviceId());
            progressData.setType(ProgressDataType.send);
            progressData.setTaskEnum(TaskEnum.waiting);
            SendBean sendBean = progressData.getSendBean();
            if (sendBean == null) {
                LogMessagerUtil.logDebug(TAG, "transport sendbean is null");
                return false;
            }
            sendBean.setTaskId(memberId);
            sendBean.setGroupId(taskCommonInfo.getGroupId());
            File localFile = new File(sendBean.getPath());
            // Length and path are set before the existence check so the failed report still
            // carries them; a missing file gives a length of 0.
            progressData.setContentLength(localFile.length());
            progressData.setPath(localFile.getAbsolutePath());
            progressData.setFileName(sendBean.getFileName() == null ? localFile.getName() : sendBean.getFileName());
            // A zero-byte file counts as missing; e.g. an empty text file is reported as failed
            // and never uploaded.
            if (!localFile.exists() || localFile.length() == 0) {
                progressData.setTaskEnum(TaskEnum.failed);
                if (progressDataIConsumer != null) {
                    progressDataIConsumer.accept(progressData);
                }
                return false;
            }
            // This first report carries the waiting state before any request is built.
            if (progressDataIConsumer != null) {
                progressDataIConsumer.accept(progressData);
            }

            HttpRequestData httpRequestData = null;
            // "album" selects the folder builder and unknown types fall to the default builder; a
            // null type throws NullPointerException, which is caught below and returns false.
            switch (sendBean.getType()) {
                case "album":
                    httpRequestData = createFileTranferportHttpRequestData.createFolderHttpRequestData(sendBean);
                    break;
                case "other":
                    httpRequestData = createFileTranferportHttpRequestData.createFileHttpRequestData(sendBean);
                    break;
                case "apk":
                    httpRequestData = createFileTranferportHttpRequestData.createApkHttpRequestData(sendBean);
                    break;
                case "apkFile":
                    httpRequestData = createFileTranferportHttpRequestData.createApkFileHttpRequestData(sendBean);
                    break;
                default:
                    httpRequestData = createFileTranferportHttpRequestData.createHttpRequestData(sendBean);
                    break;
            }
            // The client's updates go to the same consumer, and true is returned once send
            // returns, since its outcome is not checked here.
            phoneTransportClient.send(httpRequestData, progressData, data -> {
                if (progressDataIConsumer != null) {
                    progressDataIConsumer.accept(data);
                }
            });
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "transport item ex:" + e.getMessage());
            return false;
        }
        return true;
    }
}
