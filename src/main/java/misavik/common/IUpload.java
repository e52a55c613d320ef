/*
 * Upload contract taking an authorization, a request and a ProgressData callback; BoxUpload
 * implements it by passing the callback on to PartUpload, and it returns null on every path.
 */
package misavik.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.IOException;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.UploadRequest;

public interface IUpload {

    CloudRespData upload(CloudUserAuth cloudUserAuth, UploadRequest uploadRequest, IConsumer<ProgressData> callback) throws IOException;
}
