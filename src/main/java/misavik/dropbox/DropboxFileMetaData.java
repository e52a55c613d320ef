package misavik.dropbox;

import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;

import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudFileMeta;

/**
 * Metadata lookup for Dropbox. This implementation always returns null, whatever the arguments.
 */
public class DropboxFileMetaData implements ICloudFileMeta {

    @Override
    public FileMetaData getFileMetaData(CloudUserAuth userAuth, String fileId, String isoOrAlias,
                                        boolean isFolder) throws IOException {
        return null;
    }

}
