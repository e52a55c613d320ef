/*
 * Lists the files of one DocumentType through FileSearchModel and serializes their metadata as
 * IMBDocument entries inside an IMBDevice, which it returns as an in-memory stream. getDocument
 * calls getFileMetaData and maps each FileMetaData field by field, turning null strings into empty
 * ones. It then places the list in the IMBDevice field that matches the type. getFileMetaData owns
 * the search request and turns any exception into an empty list.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBDocument;
import com.zenrivio.anytrans.model.file.FileSearchModel;
import com.zenrivio.anytrans.model.googlebuf.backup.enums.DocumentType;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileSearchData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupDocument {

    public InputStream getDocument(DocumentType type){
        List<FileMetaData> fileMetaDatas = getFileMetaData(type);
        List<IMBDocument>  documents     = new ArrayList<>();

        // A null list is treated as having no files, so the device is still built, just with no
        // entries.
        if(fileMetaDatas != null){
            for (FileMetaData metaData :fileMetaDatas){
                IMBDocument document = IMBDocument
                        .newBuilder()
                        .setDCreateTime(metaData.getCreateTime())
                        .setDDownloadUrl(metaData.getDownloadUrl() == null ? "" :metaData.getDownloadUrl())
                        .setDFilePath(metaData.getUrl() == null ? "" : metaData.getUrl())
                        .setDFileSize(metaData.getSize())
                        .setDName(metaData.getFileName() == null ? "" : metaData.getFileName())
                        .setDParentName(metaData.getParentId() == null ? "" : metaData.getParentId())
                        .setDFileType(metaData.getMimeType() == null ? "" : metaData.getMimeType())
                        .build();
                documents.add(document);
            }
        }

        IMBDevice device = null;
        // Each case selects its own repeated field: book goes to book, apk to apk,
        // document_not_book to document, and zip to zipped.
        switch (type){
            case book:{
                device = IMBDevice.newBuilder().addAllBook(documents).build();
                break;
            }
            case apk:{
                device = IMBDevice.newBuilder().addAllApk(documents).build();
                break;
            }
            case document_not_book:{
                device = IMBDevice.newBuilder().addAllDocument(documents).build();
                break;
            }
            case zip:{
                device = IMBDevice.newBuilder().addAllZipped(documents).build();
                break;
            }
        }

        return new ByteArrayInputStream(device.toByteArray());
    }


    /**
     * Asks for up to 1,000,000 entries starting at offset 0, so one request can cover a whole
     * type. The search fills responseListData in place, including the next start offset. When a
     * page comes back empty, that offset is fed back as the new start.
     */
    private List<FileMetaData> getFileMetaData(DocumentType type){
        FileSearchData fileSearchData = new FileSearchData();

        fileSearchData.setCount("1000000");
        fileSearchData.setStart("0");
        fileSearchData.setType(type.toString());
        ResponseListData<FileMetaData> responseListData = new ResponseListData<FileMetaData>();

        try {
            FileSearchModel fileSearch = new FileSearchModel();
            // page until a non-empty result arrives or the search reports the end (-1)
            while(true) {
                fileSearch.buidResponseListData(fileSearchData, responseListData);
                if(responseListData.getDataList() != null && responseListData.getDataList().size() > 0) {
                    break;
                }

                fileSearchData.setStart(String.valueOf(responseListData.getStart()));
                if(responseListData.getStart() == -1) break;
            }

        } catch (Exception e) {
            // Any exception ends the search with start -1 and an empty list, so getDocument builds
            // an empty payload instead of failing.
            responseListData.setStart(-1L);
            responseListData.setDataList(new ArrayList<>());
        }

        // Returns the first non-empty page, or, when the end came first, whatever list the last
        // search left, which may be empty or null.
        return responseListData.getDataList();
    }
}
