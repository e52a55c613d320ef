/*
 * Produces backup data for a client. request picks a collector class from the "method" parameter
 * and uses the InputStream it returns as the body of a binary octet-stream response. Collectors
 * such as BackupApp and BackupAudio build a protobuf IMBDevice message and return its bytes as an
 * in-memory stream. The four document-style methods share BackupDocument and differ only in the
 * DocumentType they pass. Every other IModel operation here returns null, so this model answers
 * only through request.
 */
package com.zenrivio.anytrans.model.googlebuf.backup;

import com.zenrivio.anytrans.model.common.IModel;
import com.zenrivio.anytrans.model.googlebuf.backup.enums.DocumentType;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupApp;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupAudio;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupCalendar;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupCallLog;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupContact;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupDocument;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupInfo;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupMessage;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupPhoto;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupRingtone;
import com.zenrivio.anytrans.model.googlebuf.backup.getdata.BackupVideo;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.InputStream;

public class BackupModel implements IModel {
    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData data = new ResponseData();
        String method = requestData.getParameters().get("method");
        InputStream stream = null;
        // Each case builds a fresh collector, so no state carries over between requests; a method
        // name that is not listed leaves stream null.
        switch (method) {
            case "contact":
                stream = new BackupContact().getContact();
                break;
            case "app":
                stream = new BackupApp().getApp();
                break;
            case "audio":
                stream = new BackupAudio().getAudio();
                break;
            case "calendar":
                stream = new BackupCalendar().getCalendar();
                break;
            case "calllog":
                stream = new BackupCallLog().getCallLog();
                break;
            case "info":
                stream = new BackupInfo().getInfo();
                break;
            case "message":
                stream = new BackupMessage().getMessage();
                break;
            case "photo":
                stream = new BackupPhoto().getPhoto();
                break;
            case "ringtone":
                stream = new BackupRingtone().getRingtone();
                break;
            case "video":
                stream = new BackupVideo().getVideo();
                break;
            // book, document, apk and zip all go through BackupDocument; note that the "document"
            // request passes DocumentType.document_not_book, not DocumentType.document.
            case "book":
                stream = new BackupDocument().getDocument(DocumentType.book);
                break;
            case "document":
                stream = new BackupDocument().getDocument(DocumentType.document_not_book);
                break;
            case "apk":
                stream = new BackupDocument().getDocument(DocumentType.apk);
                break;
            case "zip":
                stream = new BackupDocument().getDocument(DocumentType.zip);
                break;
        }
        // The response type and mime type are the same whichever collector ran; only the stream
        // contents differ.
        data.setType(typeEnum.INPUTSTREAM);
        data.setMimeType("application/octet-stream");
        data.setInputStream(stream);
        return data;
    }


    /**
     * list and every method below it return null, so this model provides no listing, album,
     * folder, delete, preview, import, export, pack, erase, play or download behaviour.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData albumList() {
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
    public ResponseData previewFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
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
    public ResponseData eigenvalue(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> consumer) {
        return null;
    }
}
