/*
 * Contract that returns one page of FileMetaData for a PageQuery, and that may fail with a
 * ParseException as well as an IOException.
 */
package misavik.common;

import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;

public interface ICloudFileList {
    List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws IOException,ParseException;
}
