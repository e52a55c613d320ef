/*
 * Callback contract for sharing a file: look up an upload URL for a local path, upload a file to a
 * URL, and create a share from a file id. Results arrive through IConsumer callbacks.
 */
package com.zenrivio.anytrans.share;

import com.zenrivio.lambdainterfacelib.IConsumer;

import misavik.basicmodel.CloudUserAuth;

public interface IShareFile {

    void getShareUlr(CloudUserAuth authData, String path, IConsumer<String> callBack);

    void upFileForShare(CloudUserAuth authData, String serverUrl, String uplaodPath, IConsumer<ShareFileRespData> callBack);

    void createShare(CloudUserAuth authData, String fileId, IConsumer<CreateShareRespData> callBack);

}
