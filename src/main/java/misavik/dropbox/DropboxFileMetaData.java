/*
 * Fetches one item's metadata from the get_metadata endpoint and maps the JSON reply onto a
 * FileMetaData, using Gson to parse it into DropboxFileItem. parentId and isFolder are accepted
 * but not read; the folder flag comes from the reply's tag instead.
 */
package misavik.dropbox;

import com.google.gson.Gson;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.ServerBase;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.dropbox.DropboxFileItem;
import misavik.common.ICloudFileMeta;
import misavik.util.TextUtil;

/**
 * Metadata lookup for Dropbox. The id is the item's path, as DropboxList and DropboxCreate give
 * it; an item that is not there gives null.
 */
public class DropboxFileMetaData implements ICloudFileMeta {

    @Override
    public FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId,
                                        boolean isFolder) throws IOException {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        // The URL is built here with ServerBase.of rather than taken from DropboxUtil as the other
        // operations do.
        reqParam.setUrl(ServerBase.of("https://api.dropboxapi.com") + "/2/files/get_metadata");
        reqParam.setHeaders(headers);
        reqParam.setBody(String.format("{\"path\":\"%s\"}", TextUtil.ZHToUnicode(fileId)));
        HttpResponseData response = HttpClient.getInstance().post(reqParam);
        // Every failed or non-200 call ends here with null, not only a missing item.
        if (response == null || response.getCode() != 200) {
            return null;
        }
        DropboxFileItem item = new Gson().fromJson(response.getBody(), DropboxFileItem.class);
        FileMetaData meta = new FileMetaData();
        // Only id, name, folder flag and size are filled. Parent id and create time stay unset,
        // unlike the entries DropboxList builds.
        meta.setFileId(item.getPath_display());
        meta.setFileName(item.getName());
        // Only the tag "folder" marks a folder; any other tag gives false.
        meta.setFolder("folder".equals(item.getTag()));
        meta.setSize(item.getSize());
        return meta;
    }

}
