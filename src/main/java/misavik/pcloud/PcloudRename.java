/*
 * Renames a pCloud file or folder by building a rename URL through PcloudUtil, posting it with the
 * access token as a Bearer header, and turning the JSON reply into a CloudRespData. Success needs
 * both HTTP 200 and a result field of 0; other replies keep the raw body for the caller.
 */
package misavik.pcloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.pcloud.PcloudRespCreateData;
import misavik.common.ICloudRename;
import misavik.util.TextUtil;

public class PcloudRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth cloudUserAuth, String cloudId, String newName, boolean isFolder) throws IOException {
        // Null comes back before any request when auth, token, name or id is missing or empty,
        // which callers must tell apart from a failed rename.
        if(cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken()) ||  TextUtil.isEmpty(newName) || TextUtil.isEmpty(cloudId)) {
            return null;
        }
        // URLEncoder writes spaces as plus signs, so replacing them turns "my file.txt" into
        // "my%20file.txt" in the query.
        String url = new PcloudUtil().renameUrl(isFolder,cloudId,URLEncoder.encode(newName, "UTF-8").replace("+", "%20"));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        HttpResponseData response = HttpClient.getInstance().post(httpRequestData);

        // If the client gives no response, this object is returned untouched, with neither
        // metadata nor body set.
        CloudRespData respData = new CloudRespData();
        if(response != null) {
            if(response.getCode() == 200) {
                FileMetaData fileMetaData = new FileMetaData();

                Gson gson = new Gson();
                PcloudRespCreateData pcloudRespData = gson.fromJson(response.getBody(), new TypeToken<PcloudRespCreateData>() {
                }.getType());
                // A 200 reply can still carry a nonzero result, so that field decides success.
                if(pcloudRespData.getResult() == 0) {
                    // Folders carry their id in folderid and files in fileid, so isFolder picks
                    // which becomes the new id.
                    fileMetaData.setFileId(isFolder ? pcloudRespData.getMetadata().getFolderid() : pcloudRespData.getMetadata().getFileid());
                    fileMetaData.setParentId(pcloudRespData.getMetadata().getParentfolderid());
                    fileMetaData.setFileName(pcloudRespData.getMetadata().getName());
                    fileMetaData.setFolder(isFolder);
                    respData.setSuccess(true);
                    respData.setFileMetaData(fileMetaData);
                } else {
                    respData.setSuccess(false);
                    respData.setBody(response.getBody());
                }
            } else {
                respData.setSuccess(false);
                respData.setBody(response.getBody());
            }
        }
        return respData;
    }
}
