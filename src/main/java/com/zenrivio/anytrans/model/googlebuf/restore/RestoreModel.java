/*
 * Serves restore requests by reading the method parameter and handing the request to one restorer
 * for each kind of data. Each restorer parses a protobuf device message and writes it into local
 * storage, then returns a JSON status string. That string is wrapped into the response. All the
 * other IModel operations here return null.
 */
package com.zenrivio.anytrans.model.googlebuf.restore;

import com.zenrivio.anytrans.model.common.IModel;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreApp;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreAudio;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreCalendar;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreCallLog;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreContact;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreDocument;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreFile;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreInfo;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreInstall;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreMessage;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestorePhoto;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreRingtone;
import com.zenrivio.anytrans.model.googlebuf.restore.getdata.RestoreVideo;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public class RestoreModel implements IModel {
    @Override
    public ResponseData list(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> iConsumer) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData albumList() {
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        // The method parameter picks the restorer. If a request has no such parameter, method is
        // null, and switching on a null String throws NullPointerException.
        String method = requestData.getParameters().get("method");
        String result;
        // Each case creates a new restorer, so no state carries over from one request to the next.
        switch (method) {
            case "app":
                result = new RestoreApp().putData(requestData);
                break;
            case "contact":
                result = new RestoreContact().putData(requestData);
                break;
            case "calllog":
                result = new RestoreCallLog().putData(requestData);
                break;
            case "calendar":
                result = new RestoreCalendar().putData(requestData);
                break;
            case "message":
                result = new RestoreMessage().putData(requestData);
                break;
            case "photo":
                result = new RestorePhoto().putData(requestData);
                break;
            case "audio":
                result = new RestoreAudio().putData(requestData);
                break;
            case "video":
                result = new RestoreVideo().putData(requestData);
                break;
            // The book, document, apk and zip methods all go to the same RestoreDocument handler.
            case "book":
            case "document":
            case "apk":
            case "zip":
                result = new RestoreDocument().putData(requestData);
                break;
            // upload is handled by RestoreFile, not by the document group.
            case "upload":
                result = new RestoreFile().putData(requestData);
                break;
            case "install":
                result = new RestoreInstall().putData(requestData);
                break;
            case "ringtone":
                result = new RestoreRingtone().putData(requestData);
                break;
            case "info":
                result = new RestoreInfo().putData(requestData);
                break;
            // An unknown method gives an empty result string, which is passed to createJson like
            // any other result.
            default:
                result = "";
                break;
        }
        // result holds the JSON text from putData, for example {"message":"insert ok","code":200},
        // or "" for an unknown method.
        responseData.createJson(result);
        return responseData;
    }

}
