/*
 * Serves file-manager requests arriving over the app's HTTP layer. A "method" parameter picks one
 * handler, which decodes a JSON body with Gson, acts on the device file system, and answers with
 * JSON built from file metadata or with an error body. Listing and search page through entries by
 * a start index and return -1 once nothing remains. Packing takes two calls: preparePack stores a
 * path list under a new session id in PackConfig, then pack removes that list and streams a zip
 * built on a background thread. Upload, download and playback go through a shared FileOperation
 * whose upload hooks are defined here.
 */
package com.zenrivio.anytrans.model.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.PackConfig;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.media.IMBMediaScannerConnectionClient;
import com.zenrivio.anytrans.servicecenter.ResponseError;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.util.zipUtil.ByteArrayOutputStreamToInputStream;
import com.zenrivio.anytrans.util.zipUtil.ZipUtil;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.PreparePackData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.file.FileDeleteItemRequestData;
import com.zenrivio.protocol.request.file.FileDeleteRequestData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.file.FileMoveRequestData;
import com.zenrivio.protocol.request.file.FilePrePackRequestData;
import com.zenrivio.protocol.request.file.FileRenameRequestData;
import com.zenrivio.protocol.request.file.FileSearchData;
import com.zenrivio.protocol.request.file.FolderCreateRequestData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

import misavik.util.TextUtil;

public class FileModel extends BaseModel {
    private final static String TAG = FileModel.class.getName();

    /**
     * Shared by the handlers to turn a path into the FileMetaData sent to the client; a null
     * result means no metadata could be built for that path.
     */
    private BuildFileMeta buildFileMeta = new BuildFileMeta();


    @Override
    public ResponseData request(RequestData httpData) {
        return branch(httpData);
    }

    @Override
    public ResponseData branch(RequestData httpData) {
        ResponseData data = null;
        // The method parameter must be present, since Java's String switch throws
        // NullPointerException on null; a name not matched below leaves data null, so the caller
        // receives null.
        String method = httpData.getParameters().get("method");
        switch (method) {
            case "list":
                data = list(httpData);
                break;
            case "delete":
                data = delete(httpData);
                break;
            case "createfolder":
                data = createFolder(httpData);
                break;
            case "rename":
                data = rename(httpData);
                break;
            case "move":
                data = move(httpData);
                break;
            case "upload":
                data = importFile(httpData);
                break;
            case "load":
                data = exportFile(httpData);
                break;
            case "play":
                data = play(httpData);
                break;
            case "preview":
                data = previewFile(httpData);
                break;
            case "preparepack":
                data = preparePack(httpData);
                break;
            case "pack":
                data = pack(httpData);
                break;
            case "search":
                data = search(httpData);
                break;
        }
        return data;
    }

    /**
     * FileOperation drives upload, export and play; for uploads this subclass supplies prepare,
     * which describes the incoming file, and setUniqueImportResponse, which builds the reply once
     * the file is saved.
     */
    private FileOperation fileOperation = new FileOperation() {
        @Override
        public UploadInfo prepare(RequestData httpData) {
            UploadInfo info = new UploadInfo();
            String sessionId = "";
            String target = "";
            // Without a sessionId, or with an empty target, prepare returns null instead of an
            // UploadInfo.
            if (httpData.getParameters().containsKey("sessionId")) {
                sessionId = httpData.getParameters().get("sessionId");
                info.setSessionId(sessionId);
            } else {
                return null;
            }
            if (httpData.getParameters().containsKey("target")) {
                target = httpData.getParameters().get("target");
            }
            if (TextUtil.isEmpty(target)) {
                return null;
            }

            info.setPath(target);
            // The file name is the last path segment of target, e.g. "/sdcard/a/b.jpg" gives
            // "b.jpg".
            File file = new File(target);
            info.setFilename(file.getName());

            if (httpData.getParameters().containsKey("size")) {
                String size = httpData.getParameters().get("size");
                // Size is optional and parsed as base 10; a non-numeric value makes Long.parseLong
                // throw NumberFormatException.
                info.setSize(Long.parseLong(size, 10));
            }

            return info;
        }

        @Override
        public String setUniqueImportResponse(String filePath) {
            // The media scan starts before metadata is read so the saved file can appear in the
            // device's media store; null metadata yields a null response string.
            syncToDevice(filePath);
            FileMetaData data = buildFileMeta.getFileMetaData(filePath);
            Gson gson = new Gson();
            if (data == null) {
                return null;
            }
            return gson.toJson(data);
        }


    };

    @Override
    public ResponseData importFile(RequestData httpData) {

        return fileOperation.importFile(httpData);
    }

    /**
     * Constructs a scanner client for the path and keeps no reference to it; the completion
     * callback is empty and the method returns true regardless, so callers learn nothing about the
     * scan's outcome.
     */
    private boolean syncToDevice(String savePath) {
        Context context = MainApplication.getContext();
        final File file = new File(savePath);
        new IMBMediaScannerConnectionClient(context, file, null) {
            @Override
            public void onScanFileCompleted(String path, Uri uri) {

            }
        };
        return true;
    }

    @Override
    public ResponseData exportFile(RequestData httpData) {
        // Any exception thrown during export is printed and replaced by the standard export error
        // response.
        try {
            return fileOperation.exportFile(httpData);
        } catch (Exception e) {
            e.printStackTrace();
            return new ResponseError().exportFile();
        }
    }

    @Override
    public ResponseData play(RequestData httpData) {

        return fileOperation.play(httpData);
    }

    @Override
    public ResponseData list(RequestData httpData) {
        Gson gson = new Gson();
        ResponseData data = new ResponseData();
        Type type = new TypeToken<FileListRequestData>() {
        }.getType();
        FileListRequestData filedata = gson.fromJson(httpData.getJson(), type);
        String start = filedata.getStart();
        String count = filedata.getCount();
        String parentId = filedata.getParentId();

        // A parent id that FileUtil recognises as root is replaced by the external storage path,
        // so the existence check and path joins below work on a real directory.
        if (FileUtil.isRootDirectory(parentId)) {//兼容
            parentId = Environment.getExternalStorageDirectory().getPath();
        }

        // A missing folder ends the request with a 404 code and an error body; no listing is
        // attempted.
        if (!new File(parentId).exists()) {
            data.setHttpCode(CustomHttpCode.NOT_FOUND);
            ErrorMessage emsg = new ErrorMessage();
            emsg.setErrorCode(404);
            emsg.setErrorStr("folder is not exists");
            data.createJson(gson.toJson(emsg));
            return data;
        }

        List<String> fileNames = FileUtil.list(parentId);
        ResponseListData responseListData = new ResponseListData();
        List<FileMetaData> list = new ArrayList<>();
        boolean isEnd = false;
        if (fileNames == null || fileNames.size() < 0) {
            isEnd = true;
            responseListData.setStart(-1);
        }
        // Start and count arrive as strings and are parsed as decimal ints; a non-numeric value
        // throws NumberFormatException.
        int begin = Integer.parseInt(start);
        int max = Integer.parseInt(count);

        // Paging example with 25 entries: start 0, count 10 returns entries 0 to 9 and next start
        // 10; start 20 returns entries 20 to 24 and start -1 to mark the end; start 25 or more
        // returns an empty list with -1.
        if (isEnd || begin >= fileNames.size()) {
            responseListData.setStart(-1);
        } else {
            if (!isEnd) {
                List<String> filtterList = null;
                if (begin + max <= fileNames.size()) {
                    int end = begin + max;

                    // subList's end index is exclusive, so begin 0 and end 10 covers exactly ten
                    // names.
                    filtterList = fileNames.subList(begin, end);
                    responseListData.setStart(end);
                } else {
                    filtterList = fileNames.subList(begin, fileNames.size());
                    responseListData.setStart(-1);
                }
                if (filtterList != null) {
                    for (String fileName : filtterList) {
                        // Entries whose metadata cannot be built are skipped, so a page can hold
                        // fewer than count items while the next start still advances by the full
                        // count.
                        FileMetaData meta = buildFileMeta.getFileMetaData(FileUtil.comebine(parentId, fileName));
                        if (meta != null) {
                            list.add(meta);
                        }
                    }
                }
            }
        }
        responseListData.setDataList(list);
        data.createJson(gson.toJson(responseListData));
        return data;
    }

    @Override
    public ResponseData delete(RequestData httpData) {
        Gson gson = new Gson();
        Type type = new TypeToken<FileDeleteRequestData>() {
        }.getType();
        FileDeleteRequestData delData = gson.fromJson(httpData.getJson(), type);

        // Only ids that FileUtil reports as deleted are echoed back; failed deletions are left
        // out, and a missing list produces an empty JSON array.
        List<FileDeleteItemRequestData> fileDatas = delData.getDelFileData();

        List<String> deleteList = new ArrayList<>();
        if (fileDatas != null) {
            for (FileDeleteItemRequestData item : fileDatas) {
                if (FileUtil.delete(item.getFileId())) {
                    deleteList.add(item.getFileId());
                }
            }
        }

        ResponseData data = new ResponseData();
        data.createJson(gson.toJson(deleteList));
        return data;
    }

    @Override
    public ResponseData createFolder(RequestData httpData) {
        Gson gson = new Gson();
        Type type = new TypeToken<FolderCreateRequestData>() {
        }.getType();
        FolderCreateRequestData folderData = gson.fromJson(httpData.getJson(), type);

        String parentId = folderData.getParentId();
        if (FileUtil.isRootDirectory(parentId)) {
            // Same root mapping as in list, so a folder requested at root is created under
            // external storage.
            parentId = Environment.getExternalStorageDirectory().getPath();
        }

        String folderName = folderData.getFileName();

        ResponseData data = new ResponseData();
        // On success the new folder's metadata is returned; any failure reported by
        // FileUtil.createFolder is answered as a conflict error.
        boolean success = FileUtil.createFolder(parentId, folderName);
        if (success) {
            String folderPath = FileUtil.comebine(parentId, folderName);
            FileMetaData meta = buildFileMeta.getFileMetaData(folderPath);
            data.createJson(gson.toJson(meta));
        } else {
            BuildErrorMessage.conflictError(data, gson);
        }
        return data;
    }

    @Override
    public ResponseData preparePack(RequestData httpData) {
        Gson gson = new Gson();
        Type type = new TypeToken<FilePrePackRequestData>() {
        }.getType();
        FilePrePackRequestData packData = gson.fromJson(httpData.getJson(), type);
        List<String> packList = packData.getPackFileData();
        // A fresh GUID keys the path list in the PackConfig singleton; the client must pass it as
        // sessionId to pack.
        String sessionId = GenerateUniqueId.getGuid();
        PackConfig.getInstance().put(sessionId, packList);

        PreparePackData data = new PreparePackData();
        data.setSessionId(sessionId);

        ResponseData response = new ResponseData();
        response.createJson(gson.toJson(data));
        return response;
    }

    @Override
    public ResponseData pack(RequestData httpData) {
        String sessionId = httpData.getParameters().get("sessionId");
        // The list is removed rather than read, so each prepared session can be packed once; a
        // second call with the same id, or an empty list, makes pack return null instead of a
        // response.
        List<String> packList = PackConfig.getInstance().remove(sessionId);
        if (packList == null || packList.size() == 0) {
            return null;
        }

        // the zip is written on a background thread and streamed to the client through a pipe
        PipedInputStream pis = new PipedInputStream();
        try {
            PipedOutputStream pos = new PipedOutputStream(pis);
            // The zip stream writes into out, which forwards to pos, while pis is handed to the
            // response; piped streams need writer and reader on separate threads, which is why
            // zipping runs on its own thread while the client reads.
            ByteArrayOutputStream out = new ByteArrayOutputStreamToInputStream(pos);
            ZipOutputStream zipOut = new ZipOutputStream(out);
            // Each path is added through ZipUtil.zipFolder; errors are only logged, and the
            // finally block closes the zip, pipe and buffer so the reading side reaches end of
            // stream instead of waiting.
            new Thread(() -> {
                try {
                    for (String path : packList) {
                        ZipUtil.zipFolder(path, zipOut);
                    }
                    LogMessagerUtil.logDebug(TAG, "pack finished");
                } catch (IOException | RuntimeException e) {
                    LogMessagerUtil.logERROR("", "" + e.getMessage());
                } finally {
                    try {
                        zipOut.close();
                        pos.close();
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (IOException e) {
            // If connecting the pipe fails, the message is printed and the method still goes on to
            // build the response around pis.
            System.out.println(TAG + ":" + e.getMessage());
        }

        ResponseData data = new ResponseData();
        // The download is offered as an attachment named "pic_anytrans_" plus TimeUtil.getNow()
        // and ".zip", served as a raw binary stream.
        data.addHeader("Content-Disposition", "attachment;filename=" + "pic_anytrans_" + TimeUtil.getNow() + ".zip");
        data.setType(typeEnum.INPUTSTREAM);
        data.setMimeType("application/octet-stream");
        data.setInputStream(pis);
        return data;
    }

    public ResponseData search(RequestData httdata) {
        Gson gson = new Gson();
        Type type = new TypeToken<FileSearchData>() {
        }.getType();
        FileSearchData filedata = gson.fromJson(httdata.getJson(), type);
        // Decodes the JSON body and hands off to the overload below, which can also be called
        // directly with a decoded FileSearchData.
        return search(filedata);
    }

    public ResponseData search(FileSearchData filedata) {
        ResponseListData responseListData = new ResponseListData();
        try {
            FileSearchModel fileSearchModel = new FileSearchModel();
            fileSearchModel.startSession(filedata.getSessionId());
            // Pages are requested repeatedly until one holds at least one item or start reaches
            // -1, so empty pages are skipped rather than returned to the client.
            do {
                fileSearchModel.buidResponseListData(filedata, responseListData);
                if (responseListData.getDataList() != null && responseListData.getDataList().size() > 0) {
                    break;
                }
                // Feeding the returned start back into the request moves the next pass forward;
                // without it the same empty page would be fetched again.
                filedata.setStart(String.valueOf(responseListData.getStart()));
            } while (responseListData.getStart() != -1);

        } catch (Exception e) {
            // Any exception produces an empty final page with start -1, so the client stops
            // paging.
            LogMessagerUtil.logERROR(TAG, "search file ex:" + e.getMessage());
            responseListData.setStart(-1);
            responseListData.setDataList(new ArrayList<>());
        }


        Gson gson = new Gson();
        ResponseData data = new ResponseData();
        data.createJson(gson.toJson(responseListData));
        return data;
    }

    public ResponseData rename(RequestData httdata) {
        Gson gson = new Gson();
        Type type = new TypeToken<FileRenameRequestData>() {
        }.getType();
        FileRenameRequestData renameData = gson.fromJson(httdata.getJson(), type);
        File filePath = new File(renameData.getOriPath());
        File filePathNew = new File(renameData.getDesPath());

        ResponseData data = new ResponseData();
        // A missing source is answered as not found and an existing destination as a conflict,
        // both before any rename is tried.
        if (!filePath.exists()) {
            BuildErrorMessage.notFound(data, gson);
            return data;
        }
        if (filePathNew.exists()) {
            BuildErrorMessage.conflictError(data, gson);
            return data;
        }

        boolean success = false;
        try {
            // File.renameTo reports most failures by returning false; a false result or a thrown
            // exception both lead to an internal error response.
            success = filePath.renameTo(filePathNew);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "rename file ex:" + ex.getMessage());
        }
        if (!success) {
            BuildErrorMessage.internalError(data, gson);
            return data;
        }
        // Metadata is read from the new path, since the old one no longer exists after a
        // successful rename.
        FileMetaData meta = buildFileMeta.getFileMetaData(renameData.getDesPath());
        data.createJson(gson.toJson(meta));
        return data;
    }


    public ResponseData move(RequestData httdata) {
        Gson gson = new Gson();
        Type type = new TypeToken<FileMoveRequestData>() {
        }.getType();
        FileMoveRequestData moveData = gson.fromJson(httdata.getJson(), type);
        String oriPath = moveData.getOriPath();
        String desPath = moveData.getDesPath();

        File oriF = new File(oriPath);
        File desF = new File(desPath);
        ResponseData data = new ResponseData();
        if (!oriF.exists()) {
            BuildErrorMessage.notFound(data, gson);
            return data;
        }
        if (desF.exists()) {
            BuildErrorMessage.conflictError(data, gson);
            return data;
        }
        boolean ok = false;
        // Moving is done as copy then delete, with files and folders copied by separate FileUtil
        // methods.
        if (oriF.isFile()) {//file
            ok = FileUtil.copyFile(oriPath, desPath);
        } else {
            ok = FileUtil.copyFolder(oriPath, desPath);
        }
        if (!ok) {
            BuildErrorMessage.internalError(data, gson);
            return data;
        }
        // The source is deleted only after the copy succeeded; the outcome of this delete does not
        // change the response, which carries the destination's metadata.
        FileUtil.delete(oriPath);
        FileMetaData meta = buildFileMeta.getFileMetaData(desPath);
        data.createJson(gson.toJson(meta));
        return data;
    }


}
