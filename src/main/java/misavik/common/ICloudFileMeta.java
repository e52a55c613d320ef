package misavik.common;

import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;

import misavik.basicmodel.CloudUserAuth;

public interface ICloudFileMeta {
    /**
     * isFolder selects folder or file lookup; ancestors is passed through as a string.
     */
    FileMetaData getFileMetaData(CloudUserAuth userAuth, String fileId, String ancestors, boolean isFolder) throws IOException;
}
