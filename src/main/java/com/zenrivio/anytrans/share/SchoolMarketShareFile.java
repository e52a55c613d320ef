/*
 * Talks to a share server in three separate steps, each reporting through an IConsumer callback,
 * since every method returns void. Every request carries an Authorization header built from the
 * caller's access token. Each network call runs inside the function given to RxJavaUtil.syncRun,
 * and the consumer passed alongside it parses the returned body string. Transport errors are
 * logged and turned into an empty body. createShare and upFileForShare also treat any status other
 * than 200 as an empty body.
 */
package com.zenrivio.anytrans.share;

import com.zenrivio.clientlib.ServerBase;

import android.util.Log;

import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.HashUtil;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;

public class SchoolMarketShareFile implements IShareFile {


    private static final String TAG = SchoolMarketShareFile.class.getName();

    /**
     * Asks the server for an upload URL for a local file, identified by its name and the SHA-1 of
     * its contents. The callback gets only the upload_url field of the parsed reply.
     */
    @Override
    public void getShareUlr(CloudUserAuth authData, String path, IConsumer<String> callBack) {
        File file = new File(path);
        // A missing file ends here: the callback gets null at once, on the calling thread, and no
        // request is sent.
        if (!file.exists()) {
            if (callBack != null) {
                callBack.accept(null);
            }
            return;
        }
        SchoolShareFileUploadUrlReqData data = new SchoolShareFileUploadUrlReqData();
        data.setName(file.getName());
        // The hash reads the file here, before syncRun is entered, so this work runs on the
        // caller's thread.
        data.setHash(HashUtil.getSHA1(file));
        new RxJavaUtil<String>().syncRun(
                "", new IFunction<Object, String>() {
                    @Override
                    public String apply(Object o) {
                        HttpRequestData request = new HttpRequestData();
                        request.setUrl(ServerBase.of("https://share.example") + "/api/file");
                        Map<String, String> headers = new HashMap<>();
                        // For an access token abc, the header becomes Authorization: Bearer abc.
                        headers.put("Authorization", StringUtils.format("Bearer %s", authData.getAccessToken()));
                        request.setHeaders(headers);
                        request.setBody(FastTransJson.toJson(data));
                        HttpResponseData response = null;
                        try {
                            response = HttpClient.getInstance().post(request);
                        } catch (IOException e) {
                            Log.d(TAG, "upload url request failed", e);
                        }
                        // A failed post leaves response null, and this step yields an empty body
                        // rather than null.
                        if (response == null) {
                            return "";
                        }
                        return response.getBody();
                    }
                }, new IConsumer<String>() {
                    @Override
                    public void accept(String value) {
                        SchoolShareFileUploadUrlRespData resp = null;
                        if (value != null) {
                            resp = FastTransJson.fromToJson(value, SchoolShareFileUploadUrlRespData.class);
                        }
                        if (callBack != null) {
                            // Only upload_url reaches the caller; every other field of the reply
                            // is dropped.
                            callBack.accept(resp != null ? resp.getUpload_url() : null);
                        }
                    }
                }
        );
    }

    /**
     * Sends the raw bytes of the file at uplaodPath with a PUT to serverUrl, which is used as
     * given, and reports the parsed reply.
     */
    @Override
    public void upFileForShare(CloudUserAuth authData, String serverUrl, String uplaodPath, IConsumer<ShareFileRespData> callBack) {
        new RxJavaUtil<String>().syncRun(
                "", new IFunction<Object, String>() {
                    @Override
                    public String apply(Object o) {
                        HttpRequestData request = new HttpRequestData();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", StringUtils.format("Bearer %s", authData.getAccessToken()));
                        request.setHeaders(headers);
                        request.setUrl(serverUrl);
                        byte[] body = readFileBytes(uplaodPath);
                        // If the file could not be read, no request is made and the step yields an
                        // empty body.
                        if (body == null) {
                            return "";
                        }
                        request.setBytesBody(body);
                        HttpResponseData response = null;
                        try {
                            response = HttpClient.getInstance().putBytes(request);
                        } catch (IOException e) {
                            Log.d(TAG, e.getMessage());
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }
                        // Only 200 counts as success: a 201 or 204 reply, like a failed call,
                        // becomes an empty body.
                        if (response == null || response.getCode() != HttpURLConnection.HTTP_OK) {
                            return "";
                        } else {
                            return response.getBody();
                        }
                    }
                }, new IConsumer<String>() {
                    @Override
                    public void accept(String value) {
                        ShareFileRespData shareFileRespData = null;
                        if (value != null) {
                            // Parse failures are printed and leave the result null, so the
                            // callback still runs.
                            try {
                                shareFileRespData = FastTransJson.fromToJson(value, ShareFileRespData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (callBack != null) {
                            callBack.accept(shareFileRespData);
                        }
                    }
                }
        );
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. Returns null when the
     * file cannot be opened, and ignores errors while closing.
     */
    private static byte[] readFileBytes(String filePath) {
        FileInputStream fis = null;
        byte[] data = null;
        try {
            File file = new File(filePath);
            fis = new FileInputStream(file);
            int length = fis.available();
            data = new byte[length];
            fis.read(data);
        } catch (Exception e) {
            Log.d(TAG, "read upload file failed", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                }
            }
        }
        return data;
    }

    /**
     * Turns an uploaded file's id into a share by posting file_id, with is_public set to true, to
     * /api/share. It then reports the parsed reply.
     */
    @Override
    public void createShare(CloudUserAuth authData, String fileId, IConsumer<CreateShareRespData> callBack) {
        new RxJavaUtil<String>().syncRun(
                "", new IFunction<Object, String>() {
                    @Override
                    public String apply(Object o) {
                        HttpRequestData request = new HttpRequestData();
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", StringUtils.format("Bearer %s", authData.getAccessToken()));
                        request.setHeaders(headers);
                        request.setUrl(ServerBase.of("https://share.example") + "/api/share");
                        CreateShareReqData data = new CreateShareReqData();
                        data.setFile_id(fileId);
                        data.setIs_public(true);
                        request.setBody(FastTransJson.toJson(data));
                        HttpResponseData response = null;
                        try {
                            response = HttpClient.getInstance().post(request);
                        } catch (IOException e) {
                            Log.d(TAG, e.getMessage());
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        }
                        // As in upFileForShare, any status other than 200 gives an empty body.
                        if (response == null || response.getCode() != HttpURLConnection.HTTP_OK) {
                            return "";
                        } else {
                            return response.getBody();
                        }
                    }
                }, new IConsumer<String>() {
                    @Override
                    public void accept(String value) {
                        CreateShareRespData createShareRespData = null;
                        if (value != null) {
                            // Parse errors here leave the result null without logging, and the
                            // callback still runs.
                            try {
                                createShareRespData = FastTransJson.fromToJson(value, CreateShareRespData.class);
                            } catch (Exception e) {
                            }
                        }
                        if (callBack != null) {
                            callBack.accept(createShareRespData);
                        }
                    }
                }
        );
    }
}
