package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpParametersUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.googledrive.GoogleDriveMetaData;
import misavik.common.ICloudFileMeta;
import misavik.util.TimeUtil;

/**
 * Fetches one Drive item's metadata and maps it onto FileMetaData; an error reply gives null.
 */
public class GoogleDriveFileMetaData implements ICloudFileMeta {
    @Override
    public FileMetaData getFileMetaData(CloudUserAuth cloudUserAuth,
                                        String parentFileId, String fileId, boolean isFolder) throws IOException {
        String urlPath = String.format(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s",
                 fileId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setHeaders(headers);
        Map<String, String> params = new HashMap<>();
        // fields=* asks for every field, so that createdTime, size and thumbnailLink are present.
        // The default response leaves these out.
        params.put("fields", "*");
        httpRequestData.setUrl(HttpParametersUtil.wrapUlr(urlPath, params));
        HttpResponseData httpResponseData = HttpClient.getInstance().get(httpRequestData);
        if (httpResponseData == null || httpResponseData.getCode() != 200) {
            return null;
        }

        FileMetaData fileMetaData = new FileMetaData();
        GoogleDriveMetaData googleDriveMetaData = new Gson().fromJson(httpResponseData.getBody(),
                new TypeToken<GoogleDriveMetaData>() {
                }.getType());

        fileMetaData.setFileId(googleDriveMetaData.getId());
        // Drive returns an RFC 3339 UTC timestamp, which TimeUtil converts.
        fileMetaData.setCreateTime(TimeUtil.UTCStringtODefaultString(googleDriveMetaData.getCreatedTime()));
        fileMetaData.setFolder(false);
        fileMetaData.setSize(googleDriveMetaData.getSize());
        fileMetaData.setFileName(googleDriveMetaData.getName());
        if ("application/vnd.google-apps.folder".equals(googleDriveMetaData.getMimeType())) {
            fileMetaData.setFolder(true);
        } else {
            fileMetaData.setFolder(false);
        }
        // The parent id comes from the caller, not from the response.
        fileMetaData.setParentId(parentFileId);
        fileMetaData.setThumbnailUrl(googleDriveMetaData.getThumbnailLink());

        return fileMetaData;
    }
}
