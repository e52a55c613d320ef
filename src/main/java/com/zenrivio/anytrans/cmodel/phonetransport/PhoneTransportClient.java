/*
 * Posts one form request through the shared HttpClient and reports progress for it on a single
 * ProgressData object.
 */
package com.zenrivio.anytrans.cmodel.phonetransport;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

public class PhoneTransportClient {
    private static final String TAG = PhoneTransportClient.class.getName();

    public void send(HttpRequestData httpRequestData, ProgressData progressData, IConsumer<ProgressData> consumer) {

        try {
            HttpClient.getInstance().postForm(httpRequestData, progressData, p -> {
                if (consumer != null) {
                    // Forwards the ProgressData passed into send rather than the callback's
                    // argument p.
                    consumer.accept(progressData);
                }
            });
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "transport file ex:" + ex.getMessage() + ":" + ex.getStackTrace());
            // A failure keeps a cancel status but otherwise marks the task failed, and sets the
            // content length to -1 before reporting.
            if (TaskEnum.cancel != progressData.getTaskEnum()) {
                progressData.setTaskEnum(TaskEnum.failed);
            }
            progressData.setContentLength(-1L);
            if (consumer != null) {
                consumer.accept(progressData);
            }
        }

    }
}
