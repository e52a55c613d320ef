/*
 * Finds a pCloud item's id by name. It lists root folder "0" through PcloudList and returns a
 * FileMetaData carrying the id of the first entry whose name equals the user's backup target name.
 * If nothing matches, the list is null or parsing fails, the returned FileMetaData has no id set.
 */
package misavik.pcloud;

import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.common.ICloudFileMeta;

public class PcloudFileMetaData implements ICloudFileMeta {
    @Override
    public FileMetaData getFileMetaData(CloudUserAuth cloudUserAuth, String parentId, String fileId, boolean isFolder) throws IOException {
        FileMetaData fileMetaData = new FileMetaData();
        PcloudList pcloudList = new PcloudList();
        PageQuery pageQuery = new PageQuery();
        pageQuery.setPageOver(true);
        pageQuery.setFileId("0");
        List<FileMetaData> list = null;
        try {
            list = pcloudList.pageList(cloudUserAuth, pageQuery);
            if (null != list) {
                String name = cloudUserAuth.getBackUpToFileName();
                // Plus signs in the stored name become spaces before the comparison, so
                // "My+Backup" matches an entry named "My Backup".
                if (name.contains("+")) {
                    name = name.replaceAll("\\+", " ");
                }
                for (FileMetaData entry : list) {
                    if (entry.getFileName().equals(name)) {
                        fileMetaData.setFileId(entry.getFileId());
                        break;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return fileMetaData;
    }
}
