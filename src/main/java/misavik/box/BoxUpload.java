package misavik.box;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.bean.box.BoxUploadSessionRoot;
import misavik.common.CloudTag;
import misavik.common.IUpload;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

/**
 * Uploads a local file to Box, using one multipart request or a chunked upload session depending
 * on file size.
 */
public class BoxUpload implements IUpload {
    @Override
    public CloudRespData upload(CloudUserAuth cloudUserAuth, UploadRequest uploadRequest, IConsumer<ProgressData> callBack) throws IOException {
        // No request is sent without an access token and an upload request; a missing or empty
        // source file also returns null before any network call.
        if (cloudUserAuth != null && !TextUtil.isEmpty(cloudUserAuth.getAccessToken())
                && uploadRequest!=null){
            File sourceFile = new File(uploadRequest.getSource());
            if(!sourceFile.exists() || sourceFile.length() == 0){
                return null;
            }
            // Box addresses the root folder by id "0", so a root target is rewritten before either
            // path builds its JSON.
            if (CloudCheckUtil.isCloudRoot(uploadRequest.getTarget())) {
                uploadRequest.setTarget("0");
            }
            HttpResponseData httpResponseData = new HttpResponseData();
            // 20*1024*1024 = 20971520 bytes; smaller files go as one form, and a file of exactly
            // 20 MiB or more uses an upload session.
            if (sourceFile.length() < 20*1024*1024) {
                String urlLink = new BoxUtil().uploadSmall();
                // A random UUID boundary keeps the delimiter from matching bytes inside the file.
                String boundary = UUID.randomUUID().toString();
                // The whole file is held in memory here, which the 20 MiB limit above keeps
                // bounded.
                byte[] fileBytes = getFileBytes(uploadRequest.getSource());
                String attributes = String.format("{\"parent\":{\"id\":\"%s\"},\"name\":%s}",uploadRequest.getTarget()
                ,new Gson().toJson(uploadRequest.getName()));
                byte[] body = createFormData(boundary,attributes,uploadRequest.getName(),uploadRequest.getSource(),fileBytes);

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
                headers.put("Content-Type", String.format("multipart/form-data; boundary=\"%s\"", boundary));
                headers.put("ContentLength", String.valueOf(body.length));
                HttpRequestData httpRequestData = new HttpRequestData();
                httpRequestData.setId(uploadRequest.getTaskId());
                httpRequestData.setUrl(urlLink);
                httpRequestData.setBytesBody(body);
                httpRequestData.setHeaders(headers);
                PartUpload partUpload = new PartUpload();
                partUpload.partFormUpload(uploadRequest,httpRequestData,callBack);
            } else {
                // 大于20M分片上传
                String jsonValue = String.format("{\"folder_id\":\"%s\",\"file_size\":%s,\"file_name\":%s}", uploadRequest.getTarget()
                ,sourceFile.length(),new Gson().toJson(uploadRequest.getName()));
                // The session supplies the upload endpoint and part size for the chunked PUT
                // requests; without a session the method returns null.
                BoxUploadSessionRoot uploadSession = createUploadSession(jsonValue,cloudUserAuth.getAccessToken());
                if(uploadSession == null){
                    return null;
                }
                HttpRequestData httpRequestData = new HttpRequestData();
                httpRequestData.setId(uploadRequest.getTaskId());
                httpRequestData.setUrl(uploadSession.getSession_endpoints().getUpload_part());
                httpRequestData.setBody(uploadRequest.getSource());
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
                httpRequestData.setHeaders(headers);
                uploadRequest.setCloudType(CloudTag.box);
                // The chunk size comes from the Box session, not from ChunckSize.
                httpRequestData.setChunkSize(uploadSession.getPart_size());
                httpRequestData.setFileSize(sourceFile.length());
                httpRequestData.setMethod("PUT");
                List<Object> all = new ArrayList<>();
                // Each non-null part returned by a chunk request is collected into all.
                if (new PartUpload().partBoxUpload(uploadRequest, httpRequestData, part -> {
                    if (part != null)
                        all.add(part);
                }, callBack) != null && all.size() == uploadSession.getTotal_parts()) {
                    Map<String, String> commitHeaders = new HashMap<>();
                    commitHeaders.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
                    commitHeaders.put("Digest", "sha=" + PartUpload.sha1Encryption(new FileInputStream(uploadRequest.getSource())));
                    HttpRequestData commitRequest = new HttpRequestData();
                    commitRequest.setUrl(uploadSession.getSession_endpoints().getCommit());
                    commitRequest.setHeaders(commitHeaders);
                    commitRequest.setBody(new Gson().toJson(java.util.Collections.singletonMap("parts", all)));
                    HttpClient.getInstance().post(commitRequest);
                }

            }
        }
        return null;
    }


    /**
     * Builds the multipart body in order: an "attributes" text part holding the JSON, then the
     * file part, then the closing delimiter.
     */
    public byte[] createFormData(String boundary,String message, String name, String filePath,byte[] fileBytes)
            throws UnsupportedEncodingException {
        String boundaryLine = String.format("--%s\r\n",boundary);
        message = message + "\r\n";
        String textPart = boundaryLine +
                "Content-Type: text/plain; charset=utf-8\r\n" +
                "Content-Disposition: form-data; name=\"attributes\"\r\n\r\n" +
                message;
        String value = String.format("--%s\r\n",boundary) +
                String.format("Content-Disposition: form-data; name=\"file\"; filename=\"%s\"\r\n",name) +
                "\r\n";
        byte[] all = (textPart + value).getBytes("UTF-8");
        // The leading CRLF ends the file part's content, and the trailing "--" marks it as the
        // last part.
        byte[] closingBoundary = String.format("\r\n--%s--\r\n", boundary).getBytes("UTF-8");
        ByteArrayOutputStream arrayOutputStream= new ByteArrayOutputStream();
        arrayOutputStream.write(all,0,all.length);
        arrayOutputStream.write(fileBytes,0,fileBytes.length);
        arrayOutputStream.write(closingBoundary,0,closingBoundary.length);

        return arrayOutputStream.toByteArray();
    }

    /**
     * Reads the whole file into a byte array in 1 KiB reads.
     */
    public byte[] getFileBytes(String source){
        File file = new File(source);
        FileInputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            inputStream = new FileInputStream(file);
            bos = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024]; // buffer 缓冲区

            int len;
            while((len = inputStream.read(buffer)) != -1){
                bos.write(buffer,0,len);
            }

            bos.close();
            inputStream.close();;
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bos.toByteArray();
    }

    /**
     * Opens a Box upload session; only HTTP 201 is parsed, and any other code or no response gives
     * null.
     */
    public BoxUploadSessionRoot createUploadSession(String jsonValue,String accessToken) throws IOException {
        String uploadSessionUrl = new BoxUtil().uploadLarge();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization",String.format("Bearer %s",accessToken));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(uploadSessionUrl);
        httpRequestData.setBody(jsonValue);
        httpRequestData.setHeaders(headers);
        HttpResponseData httpResponseData = HttpClient.getInstance().post(httpRequestData);
        if(httpResponseData != null && httpResponseData.getCode() == 201){
            return new Gson().fromJson(httpResponseData.getBody(), new TypeToken<BoxUploadSessionRoot>() {
            }.getType());
        }
        return null;
    }
}
