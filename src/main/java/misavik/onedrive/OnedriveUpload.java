/*
 * Uploads a local file to OneDrive in two steps. getUploadAddress first asks Microsoft Graph for
 * an upload session and returns its uploadUrl. upload then hands the file, that URL and a chunk
 * size to PartUpload, which sends the parts with PUT. The access token from CloudUserAuth goes out
 * as a bearer header on both requests. Only a final 2xx response is read, and only the new item's
 * id is copied into the result; every other outcome yields null.
 */
package misavik.onedrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.response.cloud.CloudUploadRespData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.bean.onedrive.OnedriveUploadData;
import misavik.common.ChunckSize;
import misavik.common.IUpload;
import misavik.util.TextUtil;

public class OnedriveUpload implements IUpload {

    /**
     * Returns null instead of throwing for missing auth, a missing request, a missing or empty
     * source file, or an empty upload address; IOException from the network calls still
     * propagates.
     */
    @Override
    public CloudRespData upload(CloudUserAuth userAuth, UploadRequest uploadRequest, IConsumer<ProgressData> progressListener) throws IOException {
        if (null == userAuth || TextUtil.isEmpty(userAuth.getAccessToken()) || null == uploadRequest) {
            return null;
        }

        File file = new File(uploadRequest.getSource());
        // Empty files are rejected here, so totalSize below is always greater than zero.
        if (!file.exists() || 0 == file.length()) {
            return null;
        }

        //分片上传：PUT
        String uploadUrl = getUploadAddress(userAuth.getAccessToken(), uploadRequest.getTarget(), uploadRequest.getName());
        if (TextUtil.isEmpty(uploadUrl)) {
            return null;
        }


        // ChunckSize chooses the chunk size once, from the provider key and the file length, and
        // it is passed to PartUpload together with the total length.
        int chunkSize = ChunckSize.getUploadChunkSize("onedrive", file.length());
        long totalSize = file.length();

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setId(uploadRequest.getTaskId());
        httpRequestData.setUrl(uploadUrl);
        // The body is set to the source path string, not to the file's bytes.
        httpRequestData.setBody(uploadRequest.getSource());
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", userAuth.getAccessToken()));
        httpRequestData.setHeaders(headers);
        HttpResponseData response = new PartUpload().partUpload(uploadRequest, chunkSize, totalSize, httpRequestData, "PUT", progressListener);

        if (null != response && response.getCode() >= 200 && response.getCode() <= 299) {
            Gson gson = new Gson();
            // A 2xx body is read as the created item's JSON. Only its id reaches FileMetaData, so
            // name, size and parent stay unset.
            CloudUploadRespData cloudUploadRespData = gson.fromJson(response.getBody(), new TypeToken<CloudUploadRespData>() {
            }.getType());
            CloudRespData cloudRespData = new CloudRespData();
            FileMetaData fileMetaData = new FileMetaData();
            fileMetaData.setFileId(cloudUploadRespData.getId());
            cloudRespData.setFileMetaData(fileMetaData);
            return cloudRespData;
        }

        return null;
    }

    /**
     * Posts to the createUploadSession address built by OnedriveUtil, with a body asking Graph to
     * rename the upload if an item of that name already exists. The body is parsed whatever the
     * status code is. A null response, or a body that parses to null, gives "", which upload
     * treats as failure.
     */
    private String getUploadAddress(String accessToken, String target, String fileName) throws IOException {
        OnedriveUtil onedriveUtil = new OnedriveUtil();
        String url = onedriveUtil.getUploadUrl(target, fileName);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", accessToken));

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setBody("{\"item\":{\"@microsoft.graph.conflictBehavior\":\"rename\"}}");
        httpRequestData.setHeaders(headers);
        HttpResponseData response = HttpClient.getInstance().post(httpRequestData);

        if (null != response) {
            Gson gson = new Gson();
            OnedriveUploadData data = gson.fromJson(response.getBody(), new TypeToken<OnedriveUploadData>() {
            }.getType());
            if (null != data) {
                return data.getUploadUrl();
            }
        }
        return "";
    }
}
