/*
 * Contract for fetching one page of a cloud folder's files, given the user's credentials and a
 * page query.
 */
package jp.daldalor.misavik.common;

import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.List;

import jp.daldalor.misavik.basicmodel.CloudUserAuth;
import jp.daldalor.misavik.basicmodel.PageQuery;

public interface ICloudFileList {
    public List<FileMetaData> pageList(CloudUserAuth cloudUserAuth, PageQuery pageQuery)throws IOException;
}
