/*
 * Contract for fetching the FileMetaData of one item, given its parent id and its own id.
 */
package misavik.common;

import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;

import misavik.basicmodel.CloudUserAuth;

public interface ICloudFileMeta {
    /**
     * isFolder selects folder or file lookup.
     */
    FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId, boolean isFolder) throws IOException;
}
