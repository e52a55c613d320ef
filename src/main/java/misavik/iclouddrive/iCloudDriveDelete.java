/*
 * Deletes one iCloud Drive item by decoding its JSON file id and posting its drivews id and etag
 * to deleteItems, scoped by the session dsid. The outcome is reported in CloudRespData: success on
 * status 200, or failure together with the response body on any other status.
 */
package misavik.iclouddrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.iclouddrive.iCloudDriveDeleteItem;
import misavik.bean.iclouddrive.iCloudDriveDeleteReqData;
import misavik.common.ICloudDelete;

public class iCloudDriveDelete implements ICloudDelete {

    @Override
    public CloudRespData delete(CloudUserAuth cloudUserAuth, String fileId, boolean isFolder) throws IOException {
        HttpRequestData reqData = new HttpRequestData();
        String urlTemp = ServerBase.of("https://p28-drivews.icloud.com") + "/deleteItems?clientBuildNumber=17AProject84&clientMasteringNumber=17A77&dsid=%s";
        String dsId = iCloudDriveClientManager.getInstance().getDsId();
        String ulr = String.format(urlTemp, dsId);
        reqData.setUrl(ulr);

        Map<String, String> headers = new HashMap<>();
        headers.put("Origin", "https://www.icloud.com");
        reqData.setHeaders(headers);

        iCloudDriveDeleteReqData deleteReqData = new iCloudDriveDeleteReqData();
        List<iCloudDriveDeleteItem> items = new ArrayList<>();
        iCloudDriveDeleteItem item = new iCloudDriveDeleteItem();
        Gson gson = new Gson();
        // fileId must be the JSON form of iCloudDriveFileId. Only drivewsid and etag are sent, and
        // the docws id is not used.
        iCloudDriveFileId iCloudDriveFileId = gson.fromJson(fileId, new TypeToken<iCloudDriveFileId>() {
        }.getType());

        item.setDrivewsid(iCloudDriveFileId.getDrivewsid());
        // The etag sent is the one captured when the id was encoded during listing or creation.
        item.setEtag(iCloudDriveFileId.getEtag());
        items.add(item);

        deleteReqData.setItems(items);

        String data = gson.toJson(deleteReqData);
        reqData.setBody(data);

        HttpResponseData httpResponseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(reqData);
        CloudRespData cloudRespData = new CloudRespData();
        // A null response sets neither success nor body, and the object is returned as
        // constructed.
        if (httpResponseData != null) {
            if (httpResponseData.getCode() == 200) {
                cloudRespData.setSuccess(true);
            } else {
                cloudRespData.setSuccess(false);
                cloudRespData.setBody(httpResponseData.getBody());
            }
        }
        return cloudRespData;
    }
}
