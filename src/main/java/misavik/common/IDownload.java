/*
 * Two download contracts: one returns an InputStream that the caller reads itself, and the other
 * returns nothing and reports ProgressData through the given consumer.
 */
package misavik.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.IOException;
import java.io.InputStream;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;

public interface IDownload {
    InputStream download(CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest) throws IOException;

    void download(CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest, IConsumer<ProgressData> progressDataConsumer) throws IOException;

}
