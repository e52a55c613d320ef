/*
 * Builds the HttpRequestData for uploading one local file described by a SendBean, in five
 * variants that TransferCore picks by the bean's type. Each variant returns null when no file
 * exists at the bean's path. Otherwise it fills query parameters (the URL-encoded file name, a
 * fresh session GUID, an album or parent id, and the byte size) and headers carrying this device's
 * id and the bean's task and group ids. It then sets the local path as the body and the bean's URL
 * as the target. The variants differ only in where the file name comes from and in which key the
 * id is sent under.
 */
package com.zenrivio.anytrans.cmodel.common;

import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.SendBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CreateFileTranferportHttpRequestData {
    /**
     * 生成文件传输请求参数
     *
     * @param sendBean 发送文件的bean
     */
    public HttpRequestData createHttpRequestData(SendBean sendBean) {
        // Stays null unless the file exists, so callers must handle a null result.
        HttpRequestData httpRequestData = null;
        File localFile = new File(sendBean.getPath());
        String fileName = "";
        long fileSize = 0L;
        String sessionId = "";
        if (localFile.exists()) {
            // Name and size come from the file on disk, not the bean; e.g. "/sdcard/a.jpg" of 2048
            // bytes gives fileName "a.jpg" and size "2048".
            fileName = localFile.getName();
            fileSize = localFile.length();
            // A new session id is generated on every call, so building twice for the same bean
            // yields two different sessions.
            sessionId = GenerateUniqueId.getGuid();
            Map<String, String> params = new HashMap<>();
            params.put("fileName", UrlUtil.urlEncode(fileName));
            params.put("sessionId", sessionId);
            // This default variant sends the bean's album id under the albumId key, whereas the
            // file and apk-file variants send the same value as parentId.
            params.put("albumId", sendBean.getAlbumId());
            params.put("size", String.valueOf(fileSize));
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(params);
            Map<String, String> headers = new HashMap<>();
            headers.put("deviceId", ServerConfig.getInstance().getDeviceId());
            headers.put("taskId", sendBean.getTaskId());
            headers.put("groupId", sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            // The body carries the file's local path, not its bytes.
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return httpRequestData;
    }

    /**
     * Variant for plain files: identical to createHttpRequestData except that the bean's album id
     * is sent under parentId.
     */
    public HttpRequestData createFileHttpRequestData(SendBean sendBean) {
        File localFile = new File(sendBean.getPath());
        String fileName = "";
        long fileSize = 0L;
        String sessionId = "";
        HttpRequestData httpRequestData = null;
        if (localFile.exists()) {
            fileName = localFile.getName();
            fileSize = localFile.length();
            sessionId = GenerateUniqueId.getGuid();
            Map<String, String> params = new HashMap<>();
            params.put("fileName", UrlUtil.urlEncode(fileName));
            params.put("sessionId", sessionId);
            params.put("parentId", sendBean.getAlbumId());
            params.put("size", String.valueOf(fileSize));
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(params);
            Map<String, String> headers = new HashMap<>();
            headers.put("deviceId", ServerConfig.getInstance().getDeviceId());
            headers.put("taskId", sendBean.getTaskId());
            headers.put("groupId", sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return httpRequestData;
    }

    /**
     * Variant for apk files: the file name comes from sendBean.getFileName() instead of the disk
     * name, while the size is still read from disk, and the album id is sent as parentId.
     */
    public HttpRequestData createApkFileHttpRequestData(SendBean sendBean) {
        File localFile = new File(sendBean.getPath());
        String fileName = "";
        long fileSize = 0L;
        String sessionId = "";
        HttpRequestData httpRequestData = null;
        if (localFile.exists()) {
            fileName = sendBean.getFileName();
            fileSize = localFile.length();
            sessionId = GenerateUniqueId.getGuid();
            Map<String, String> params = new HashMap<>();
            params.put("fileName", UrlUtil.urlEncode(fileName));
            params.put("sessionId", sessionId);
            String albumId = sendBean.getAlbumId();
            params.put("parentId", albumId);
            params.put("size", String.valueOf(fileSize));
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(params);

            Map<String, String> headers = new HashMap<>();
            headers.put("deviceId", ServerConfig.getInstance().getDeviceId());
            headers.put("taskId", sendBean.getTaskId());
            headers.put("groupId", sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return httpRequestData;
    }

    /**
     * Takes the name from the bean like createApkFileHttpRequestData, but sends the album id under
     * albumId instead of parentId.
     */
    public HttpRequestData createApkHttpRequestData(SendBean sendBean) {
        File localFile = new File(sendBean.getPath());
        String fileName = "";
        long fileSize = 0L;
        String sessionId = "";
        HttpRequestData httpRequestData = null;
        if (localFile.exists()) {
            fileName = sendBean.getFileName();
            fileSize = localFile.length();
            sessionId = GenerateUniqueId.getGuid();
            Map<String, String> params = new HashMap<>();
            params.put("fileName", UrlUtil.urlEncode(fileName));
            params.put("sessionId", sessionId);
            String albumId = sendBean.getAlbumId();
            params.put("albumId", albumId);
            params.put("size", String.valueOf(fileSize));
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(params);
            Map<String, String> headers = new HashMap<>();
            headers.put("deviceId", ServerConfig.getInstance().getDeviceId());
            headers.put("taskId", sendBean.getTaskId());
            headers.put("groupId", sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return httpRequestData;
    }

    /**
     * Album variant: the bean's album id is URL-encoded and sent as parentNode, while albumId is
     * fixed to a constant string whatever the bean holds.
     */
    public HttpRequestData createFolderHttpRequestData(SendBean sendBean) {
        File localFile = new File(sendBean.getPath());
        String fileName = "";
        long fileSize = 0L;
        String sessionId = "";
        HttpRequestData httpRequestData = null;
        if (localFile.exists()) {
            fileName = localFile.getName();
            fileSize = localFile.length();
            sessionId = GenerateUniqueId.getGuid();
            Map<String, String> params = new HashMap<>();
            params.put("fileName", UrlUtil.urlEncode(fileName));
            params.put("sessionId", sessionId);
            params.put("parentNode", UrlUtil.urlEncode(sendBean.getAlbumId()));
            params.put("albumId", "phonetransfer_photo_albumId");
            params.put("size", String.valueOf(fileSize));
            httpRequestData = new HttpRequestData();
            httpRequestData.setParamsBody(params);
            Map<String, String> headers = new HashMap<>();
            headers.put("deviceId", ServerConfig.getInstance().getDeviceId());
            headers.put("taskId", sendBean.getTaskId());
            headers.put("groupId", sendBean.getGroupId());
            httpRequestData.setHeaders(headers);
            httpRequestData.setBody(sendBean.getPath());
            httpRequestData.setUrl(sendBean.getUrl());
        }
        return httpRequestData;
    }
}
