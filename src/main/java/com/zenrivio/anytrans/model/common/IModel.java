/*
 * Contract for request handlers: request is the entry point, and each other method handles one
 * file, folder or media operation and returns a ResponseData. downloadFile also takes an
 * IConsumer<ProgressData> that receives progress, and albumList takes no request at all.
 */
package com.zenrivio.anytrans.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public interface IModel {
    ResponseData request(RequestData data);


    ResponseData list(RequestData data);

    ResponseData exportFile(RequestData data);

    ResponseData previewFile(RequestData data);

    ResponseData downloadFile(RequestData data, IConsumer<ProgressData> callComplete);

    ResponseData preparePack(RequestData data);

    ResponseData pack(RequestData data);

    ResponseData importFile(RequestData data);

    ResponseData play(RequestData data);

    ResponseData delete(RequestData data);

    ResponseData erase(RequestData data);

    ResponseData createFolder(RequestData data);

    ResponseData deleteFolder(RequestData data);

    ResponseData eigenvalue(RequestData data);

    ResponseData albumList();

}
