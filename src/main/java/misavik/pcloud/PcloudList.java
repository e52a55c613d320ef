/*
 * Lists one pCloud folder in a single request and turns each returned entry into FileMetaData.
 * pageList builds the listing address with PcloudUtil and sends an authenticated GET. On HTTP 200
 * it passes the response to fromJson, which checks the result code and maps the folder's contents
 * through buidFileMetaData. getUrl separately asks pCloud for a 128x128 thumbnail link and joins
 * the first returned host with the returned path.
 */
package misavik.pcloud;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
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
import misavik.bean.pcloud.GetPcloudUrl;
import misavik.bean.pcloud.PcloudContents;
import misavik.bean.pcloud.PcloudListData;
import misavik.common.ICloudFileList;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;
import misavik.util.TimeUtil;

public class PcloudList implements ICloudFileList {

    /**
     * Returns null for missing auth, query or token, for a non-200 status, and for an empty body.
     * The PageQuery passed in is changed in place: a root id becomes "0" and pageOver is set to
     * true, because this method makes only one request for the folder.
     */
    @Override
    public List<FileMetaData> pageList(CloudUserAuth cloudUserAuth, PageQuery pageQuery) throws IOException, ParseException {
        if (null == cloudUserAuth || null == pageQuery || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }

        if (CloudCheckUtil.isCloudRoot(pageQuery.getFileId())) {
            pageQuery.setFileId("0");
        }
        pageQuery.setPageOver(true);
        String url = new PcloudUtil().listUrl(pageQuery.getFileId());

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        HttpResponseData response = HttpClient.getInstance().get(httpRequestData);

        if (null != response && response.getCode() == 200) {
            return fromJson(cloudUserAuth, response);
        }

        return null;

    }

    /**
     * A non-zero result code gives an empty list rather than null; null is kept for an empty body.
     */
    private List<FileMetaData> fromJson(CloudUserAuth cloudUserAuth, HttpResponseData response) {
        String json = response.getBody();
        if (TextUtil.isEmpty(json)) {
            return null;
        }

        Gson gson = new Gson();
        PcloudListData data = gson.fromJson(json, new TypeToken<PcloudListData>() {
        }.getType());

        List<FileMetaData> fileMetaDataList = new ArrayList<>();

        if (data.getResult() == 0) {
            List<PcloudContents> contentsList = data.getMetadata().getContents();
            for (PcloudContents value : contentsList) {
                FileMetaData fileMetaData = buidFileMetaData(cloudUserAuth, value);
                fileMetaDataList.add(fileMetaData);
            }
        }

        return fileMetaDataList;
    }

    /**
     * The generic id set first is replaced by folderid for folders or fileid for files, so the
     * returned id always comes from the type-specific field. Size is set only for files. TimeUtil
     * converts the creation time from UTC to local time.
     */
    private FileMetaData buidFileMetaData(CloudUserAuth cloudUserAuth, PcloudContents item) {
        FileMetaData fileMetaData = new FileMetaData();
        fileMetaData.setFileName(item.getName());
        fileMetaData.setFileId(item.getId());
        fileMetaData.setParentId(item.getParentfolderid());

        if (item.isIsfolder()) {
            fileMetaData.setFolder(true);
            fileMetaData.setFileId(item.getFolderid());
        } else {
            fileMetaData.setFolder(false);
            fileMetaData.setSize(item.getSize());
            fileMetaData.setFileId(item.getFileid());
        }

        fileMetaData.setCreateTime(TimeUtil.UTC2Local(item.getCreated()));
        return fileMetaData;
    }

    /**
     * The result code is compared as the string "0" here. Only the first host is used. Any
     * IOException is printed and swallowed, and every failure path returns "".
     */
    public String getUrl(CloudUserAuth cloudUserAuth, String fileId) {
        String url = String.format(ServerBase.of("https://api.pcloud.com") + "/getthumblink?fileid=%s&size=128x128", fileId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        String result = "";
        try {
            HttpResponseData response = HttpClient.getInstance().get(httpRequestData);
            if (null != response && response.getCode() == 200) {
                Gson gson = new Gson();
                GetPcloudUrl getPcloudUrl = gson.fromJson(response.getBody(), new TypeToken<GetPcloudUrl>() {
                }.getType());
                if (getPcloudUrl.getResult().equals("0")) {
                    result = String.format("%s%s", ServerBase.of("https://" + getPcloudUrl.getHosts().get(0)), getPcloudUrl.getPath());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

}
