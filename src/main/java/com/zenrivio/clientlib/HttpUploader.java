package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.CustomRequestBody;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * http or https upload file
 *
 */
public class HttpUploader {
    private static volatile HttpUploader instance;
    private OkHttpClient okHttpClient;
    private Map<Call, Boolean> callPool;

    public static HttpUploader getInstance() {
        if (instance == null) {
            synchronized (HttpDownloader.class) {
                if (instance == null) {
                    instance = new HttpUploader();
                }
            }
        }
        return instance;
    }

    private HttpUploader() {
        init();
    }

    private void init() {
        try {
            okHttpClient = new OkHttpClient.Builder().build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callPool = new ConcurrentHashMap<>();
        setMaxRequestsPerHost(2);
    }

    public HttpResponseData writeStream(HttpRequestData d, ProgressData progressData, IConsumer<ProgressData> progressConsumer, IConsumer<HttpResponseData> httpResult) {
        String fileName = d.getBody();
        if (fileName == null || "".equals(fileName) || !new File(fileName).exists()) {
            if (progressData.getTaskEnum() != TaskEnum.cancel)
                progressData.setTaskEnum(TaskEnum.failed);
            if (progressConsumer != null)
                progressConsumer.accept(progressData);
            return null;
        }
        File file = new File(fileName);
        progressData.setType(ProgressDataType.send);
        CustomRequestBody requestBody = new CustomRequestBody(MultipartBody.PARALLEL,
                file, (progress) -> {
                    if (progressConsumer != null)
                        progressConsumer.accept(progress);
                }, progressData);
        Request request = new Request.Builder()
                .url(d.getUrl())
                .header("Content-Type", "application/octet-stream")
                .post(requestBody)
                .build();
        OkHttpClient tmpOkhttpclient = new OkHttpClient.Builder()
                .build();
        Call call = tmpOkhttpclient.newCall(request);
        if (call != null) {
            callPool.put(call, true);
        }
        progressData.setCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                progressData.setCall(null);
                if (TaskEnum.cancel != progressData.getTaskEnum()) {
                    progressData.setTaskEnum(TaskEnum.failed);
                }
                if (progressConsumer != null)
                    progressConsumer.accept(progressData);
                if (callPool.containsKey(call)) {
                    callPool.remove(call);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                progressData.setCall(null);
                if (response.isSuccessful()) {
                    progressData.setTaskEnum(TaskEnum.succeed);
                } else if (TaskEnum.cancel != progressData.getTaskEnum()) {
                    progressData.setTaskEnum(TaskEnum.failed);
                }
                if (progressConsumer != null)
                    progressConsumer.accept(progressData);
                HttpResponseData result = parseResponse(response);
                if (httpResult != null)
                    httpResult.accept(result);
                if (callPool.containsKey(call)) {
                    callPool.remove(call);
                }
            }
        });
        return new HttpResponseData();
    }

    private HttpResponseData parseResponse(Response response) {
        HttpResponseData responseData = new HttpResponseData();
        Headers headers = response.headers();
        if (headers != null) {
            Set<String> names = headers.names();
            if (names != null) {
                Map<String, String> headerMap = new HashMap<>();
                for (String name : names) {
                    String value = headers.get(name);
                    headerMap.put(name, value);
                }
                responseData.setRespHeaders(headerMap);
            }
        }
        try {
            responseData.setBody(response.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }
        responseData.setCode(response.code());
        return responseData;
    }

    private void setMaxRequestsPerHost(int maxRequestsPerHost) {
        if (okHttpClient != null) {
            try {
                okHttpClient.dispatcher().setMaxRequestsPerHost(maxRequestsPerHost);
            } catch (Exception ex) {
                System.out.println("manul setMaxRequestsPerHost ex:" + ex.getMessage());
            }
        }
    }
}
