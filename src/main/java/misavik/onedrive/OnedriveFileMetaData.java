package misavik.onedrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.onedrive.OnedriveMetaData;
import misavik.bean.onedrive.OnedriveThumbnail;
import misavik.bean.onedrive.OnedriveThumbnails;
import misavik.common.ICloudFileMeta;
import misavik.util.TimeUtil;

/**
 * Fetches one item's metadata, with thumbnails, and maps it to FileMetaData; an error reply gives
 * null.
 */
public class OnedriveFileMetaData implements ICloudFileMeta {
    @Override
    public FileMetaData getFileMetaData(CloudUserAuth cloudUserAuth, String parentId, String fileId, boolean isFolder) throws IOException {
        // expand=thumbnails makes the thumbnail sets come back in the same response, so no second
        // request is needed.
        String url = String.format(ServerBase.of("https://graph.microsoft.com") + "/v1.0/me/drive/items/%s?expand=thumbnails", fileId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setHeaders(headers);
        HttpResponseData response = HttpClient.getInstance().get(request);
        if (response == null || response.getCode() != 200) {
            return null;
        }
        FileMetaData fileMetaData = new FileMetaData();
        OnedriveMetaData metaData = new Gson().fromJson(response.getBody(), new TypeToken<OnedriveMetaData>() {
        }.getType());
        fileMetaData.setFileId(metaData.getId());
        // The service returns a UTC string, which is converted to the default format.
        fileMetaData.setCreateTime(TimeUtil.UTCStringtODefaultString(metaData.getCreatedDateTime()));
        fileMetaData.setFolder(isFolder);
        fileMetaData.setSize(metaData.getSize());
        fileMetaData.setFileName(metaData.getName());
        // The parent id is copied from the argument, not read from the response.
        fileMetaData.setParentId(parentId);
        List<OnedriveThumbnails> thumbnails = metaData.getThumbnails();
        if (thumbnails != null && thumbnails.size() > 0) {
            // Only the first thumbnail set is used, and from it only the small size; without one
            // the thumbnail URL stays unset.
            OnedriveThumbnails onedriveThumbnails = metaData.getThumbnails().get(0);
            OnedriveThumbnail small = onedriveThumbnails.getSmall();
            if (small != null) {
                fileMetaData.setThumbnailUrl(small.getUrl());
            }
        }
        return fileMetaData;
    }
}
