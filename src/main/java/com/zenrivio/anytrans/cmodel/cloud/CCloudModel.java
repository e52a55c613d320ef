/*
 * Forwards a cloud download job, given as a JSON string, to the configured remote host and then
 * records it as a finished send in the transfer progress cache. transfer posts the raw JSON to the
 * host's "/cloudtranfer" address. Only after that post returns does notifyUI parse the same JSON
 * as a DownloadJob and copy its request's thumbnail, size and file name into a succeeded
 * ProgressData. transfer returns false when no host is set or when any exception is thrown,
 * including a parse failure in notifyUI after the post has already gone out.
 */
package com.zenrivio.anytrans.cmodel.cloud;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.cloud.DownloadJob;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.IOException;
import java.lang.reflect.Type;

import misavik.basicmodel.DownloadRequest;

public class CCloudModel {
    private static final String TAG = CCloudModel.class.getName();

    /**
     * 传输cloud文件
     *
     * @param downloadjob
     */
    public Boolean transfer(String downloadjob) {
        try {
            String url = RemoteServerConfig.getInstance().getHost();
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            String transferUrl = UrlUtil.getAddress(url, "/cloudtranfer",
                    false);
            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setUrl(transferUrl);
            httpRequestData.setBody(downloadjob);
            // The success notice goes out only if this call finishes without an exception; an
            // IOException here skips notifyUI and returns false.
            HttpClient.getInstance().post(httpRequestData).getBody();
            notifyUI(downloadjob);
            return true;
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "send cloud file ioex:" + e.getMessage());
            return false;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "send cloud file other ex:" + e.getMessage());
        }
        return false;
    }

    private void notifyUI(String json) {
        Gson gson = new Gson();
        Type taskType = new TypeToken<DownloadJob>() {
        }.getType();
        // The JSON must parse to a DownloadJob with a non-null DownloadRequest, or the getters
        // below throw and transfer's generic catch turns that into false.
        DownloadJob downloadJob = gson.fromJson(json, taskType);
        DownloadRequest downloadRequest = downloadJob.getDownloadRequest();
        ProgressData progressData = new ProgressData();
        progressData.setThumbUrl(downloadRequest.getThumb());
        progressData.setContentLength(downloadRequest.getSize());
        progressData.setTaskEnum(TaskEnum.succeed);
        progressData.setType(ProgressDataType.send);
        // The request's file name fills both the path and the file name fields.
        progressData.setPath(downloadRequest.getFileName());
        progressData.setFileName(downloadRequest.getFileName());
        TransferProgressCacheManager.getInstance().post(progressData);
    }
}
