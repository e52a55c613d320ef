/*
 * Lists the direct contents of one iCloud Drive folder with a single retrieveItemDetailsInFolders
 * POST and converts each returned item into FileMetaData. The folder comes from pageQuery's file
 * id, decoded from its JSON form, or is the root folder when that id is empty. Each item's id is
 * re-encoded as JSON, so it can be passed back into this method or into create, delete or
 * download. There is no paging: a successful parse marks the query finished after one call.
 */
package misavik.iclouddrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.bean.iclouddrive.iCloudDriveListRespData;
import misavik.bean.iclouddrive.iCloudFileMetaDataItems;
import misavik.bean.iclouddrive.iCloudItems;
import misavik.common.ICloudFileList;
import misavik.util.TextUtil;

public class iCloudDriveList implements ICloudFileList {


    @Override
    public List<FileMetaData> pageList(CloudUserAuth cloudUserAuth, PageQuery pageQuery) throws IOException, ParseException {
        HttpRequestData reqData = new HttpRequestData();
        // Client id and dsid both come from the shared manager, so the dsid must already be set.
        String urlTempleate = ServerBase.of("https://p25-drivews.icloud.com") + "/retrieveItemDetailsInFolders?clientBuildNumber=18BProject92&clientMasteringNumber=18B55&clientId=%s&dsid=%s";
        String clientId = iCloudDriveClientManager.getInstance().getClientId();
        String dsId = iCloudDriveClientManager.getInstance().getDsId();
        String url = String.format(urlTempleate, clientId, dsId);
        reqData.setUrl(url);
        Map<String, String> headers = new HashMap<>();
        headers.put("Origin", "https://www.icloud.com");
        reqData.setHeaders(headers);

        iCloudItems iCloudItems = new iCloudItems();
        // An empty file id means the root folder; root is not stored as JSON, so it is named
        // directly.
        if (TextUtil.isEmpty(pageQuery.getFileId())) {
            iCloudItems.setDrivewsid("FOLDER::com.apple.CloudDocs::root");
        } else {
            Gson gson = new Gson();
            iCloudDriveFileId iCloudDriveFileId = gson.fromJson(pageQuery.getFileId(), new TypeToken<iCloudDriveFileId>() {
            }.getType());
            iCloudItems.setDrivewsid(iCloudDriveFileId.getDrivewsid());
        }

        // The body is a JSON array holding this one folder entry, so the response is a list whose
        // first element is read below.
        iCloudItems.setPartialData(false);
        iCloudItems.setIncludeHierarchy(true);

        List<iCloudItems> list = new ArrayList<>();
        list.add(iCloudItems);
        Gson gson = new Gson();
        String body = gson.toJson(list);
        reqData.setBody(body);

        HttpResponseData httpResponseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(reqData);

        List<FileMetaData> fileMetaDataList = new ArrayList<>();
        if (httpResponseData != null && httpResponseData.getCode() == 200) {
            gson = new Gson();
            List<iCloudDriveListRespData> listRespData = gson.fromJson(httpResponseData.getBody(), new TypeToken<List<iCloudDriveListRespData>>() {
            }.getType());
            iCloudDriveListRespData iCloudDriveListRespData = null;
            // Only the first result is used, matching the one folder requested; a null or empty
            // list gives an empty result.
            if (listRespData != null && !listRespData.isEmpty()) {
                iCloudDriveListRespData = listRespData.get(0);
            }

            if (iCloudDriveListRespData != null) {
                List<iCloudFileMetaDataItems> items = iCloudDriveListRespData.getItems();
                if (items != null) {
                    for (iCloudFileMetaDataItems item : items) {
                        FileMetaData fileMetaData = new FileMetaData();
                        fileMetaData.setFileName(getFileName(item));
                        fileMetaData.setSize(item.getSize());

                        iCloudDriveFileId iCloudDriveFileId = new iCloudDriveFileId();
                        iCloudDriveFileId.setDrivewsid(item.getDrivewsid());
                        iCloudDriveFileId.setDocwsid(item.getDocwsid());
                        iCloudDriveFileId.setEtag(item.getEtag());
                        fileMetaData.setFileId(gson.toJson(iCloudDriveFileId));

                        // The parent id is the query's file id as given, so items listed from root
                        // get an empty or null parent id.
                        fileMetaData.setParentId(pageQuery.getFileId());
                        // Only the type "FOLDER" marks a folder; any other type, including null,
                        // is treated as a file.
                        if ("FOLDER".equals(item.getType())) {
                            fileMetaData.setFolder(true);
                        } else {
                            fileMetaData.setFolder(false);
                        }
                        fileMetaDataList.add(fileMetaData);
                    }
                }
                // Paging ends after this request whenever a first result exists, even if its items
                // are null. When the status isn't 200 or no result arrives, the flag is left
                // unchanged.
                pageQuery.setPageOver(true);
            }
        }

        return fileMetaDataList;
    }

    /**
     * Joins name and extension with a dot: for example, name "report" and extension "pdf" give
     * "report.pdf". An empty or null extension returns the name alone.
     */
    private String getFileName(iCloudFileMetaDataItems item) {
        if (TextUtil.isEmpty(item.getExtension())) {
            return item.getName();
        }

        return new StringBuffer(item.getName())
                .append(".")
                .append(item.getExtension())
                .toString();
    }
}
