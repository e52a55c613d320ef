/*
 * Uploads a local file to pCloud: after checking credentials and that the source exists and is
 * non-empty, it builds the uploadfile URL and hands a request with the task id, source path and
 * token to PartUpload, which sends it and reports progress to the consumer. Any 2xx reply counts
 * as success.
 */
package misavik.pcloud;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import java.io.File;
import java.io.IOException;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.common.ChunckSize;
import misavik.common.IUpload;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

public class PcloudUpload implements IUpload {
    @Override
    public CloudRespData upload(CloudUserAuth cloudUserAuth, UploadRequest uploadRequest, IConsumer<ProgressData> consumer) throws IOException {
        // Null is the only failure signal here: bad input, a missing or zero-length file and an
        // absent or non-2xx response all return null.
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken()) || uploadRequest == null) {
            return null;
        }
        File sourceFile = new File(uploadRequest.getSource());
        if (!sourceFile.exists()) {
            return null;
        }
        if (sourceFile.length() == 0) {
            return null;
        }
        // Root spellings such as "/", "root" or "" are rewritten to "0", the id this code uses for
        // the root folder.
        if (CloudCheckUtil.isCloudRoot(uploadRequest.getTarget())) {
            uploadRequest.setTarget("0");
        }
        String url = new PcloudUtil().upload();
        ChunckSize.getUploadChunkSize("pcloud", sourceFile.length());
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setId(uploadRequest.getTaskId());
        httpRequestData.setUrl(url);
        // The body carries the source path string, not file bytes.
        httpRequestData.setBody(uploadRequest.getSource());
        httpRequestData.setToken(cloudUserAuth.getAccessToken());

        PartUpload partUpload = new PartUpload();
        HttpResponseData response = partUpload.partPcloudUpload(uploadRequest, httpRequestData, consumer);

        if(response == null ||  response.getCode() < 200 || response.getCode() > 299) {

            return null;
        }

        // The FileMetaData is left empty; nothing from the reply is copied into it.
        CloudRespData respData = new CloudRespData();
        respData.setFileMetaData(new FileMetaData());

        return respData;
    }
}
