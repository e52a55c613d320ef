/*
 * Answers file requests for the secondary SD card, with branch picking an action by the "method"
 * parameter. Upload, delete, folder creation and rename go through SdcardFileOperation, which
 * works on the storage-access document tree, while list, load and preview are handed to FileModel.
 * Replies are Gson JSON: on success, file metadata that BuildFileMeta builds from plain filesystem
 * paths; otherwise, BuildErrorMessage responses for missing permission, conflicts, not-found and
 * internal errors.
 */
package com.zenrivio.anytrans.model.file.secondarysdcard;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.file.BuildFileMeta;
import com.zenrivio.anytrans.model.file.FileModel;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.UploadFileResultData;
import com.zenrivio.protocol.request.file.FileDeleteItemRequestData;
import com.zenrivio.protocol.request.file.FileDeleteRequestData;
import com.zenrivio.protocol.request.file.FileRenameRequestData;
import com.zenrivio.protocol.request.file.FolderCreateRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class SdcardFileModel extends BaseModel {
    private static final String TAG = SdcardFileModel.class.getName();
    private BuildFileMeta buildFileMeta = new BuildFileMeta();
    private SdcardFileOperation sdcardFileOperation = new SdcardFileOperation();
    private FileModel fileModel = new FileModel();

    @Override
    public ResponseData request(RequestData request) {
        return branch(request);
    }

    @Override
    public ResponseData branch(RequestData request) {
        ResponseData responseData = null;
        // A missing method parameter makes the string switch throw NullPointerException; an
        // unlisted value leaves responseData null.
        String method = request.getParameters().get("method");
        switch (method) {
            case "createfolder":
                responseData = createFolder(request);
                break;
            case "list":
                responseData = list(request);
                break;
            case "upload":
                responseData = importFile(request);
                break;
            case "load":
                responseData = exportFile(request);
                break;
            case "preview":
                responseData = this.fileModel.previewFile(request);
                break;
            case "delete":
                responseData = delete(request);
                break;
            case "rename":
                responseData = rename(request);
                break;
        }
        return responseData;
    }

    @Override
    public ResponseData importFile(RequestData request) {
        ResponseData responseData = new ResponseData();
        UploadInfo uploadInfo = new UploadInfo();
        String folder = null;
        Gson gson = new Gson();
        // Without a sessionId nothing is written and null is returned; a present but empty
        // parentId or an absent fileName also return null.
        if (request.getParameters().containsKey("sessionId")) {
            uploadInfo.setSessionId(request.getParameters().get("sessionId"));
            if (request.getParameters().containsKey("parentId")) {
                String parentId = request.getParameters().get("parentId");
                if (TextUtils.isEmpty(parentId)) {
                    return null;
                }
                try {
                    // Parameters arrive URL-encoded, e.g. "my%20photos" becomes "my photos"; if
                    // decoding throws, the raw value is kept.
                    parentId = URLDecoder.decode(parentId, "utf-8");
                } catch (UnsupportedEncodingException ex) {
                }
                // folder stays null when no parentId is sent, and that null then reaches
                // getUniqueFileName and the write.
                folder = parentId;
                uploadInfo.setFolder(folder);
            }
            if (request.getParameters().containsKey("fileName")) {
                String filename = request.getParameters().get("fileName");
                try {
                    filename = URLDecoder.decode(filename, "utf-8");
                } catch (UnsupportedEncodingException ex) {
                }
                // The decoded name is passed through getUniqueFileName together with the target
                // folder before writing, and the metadata below is built from that returned name.
                uploadInfo.setFilename(FileUtil.getUniqueFileName(folder, filename));
            } else {
                return null;
            }
            if (request.getParameters().containsKey("size")) {
                // size must be a base-10 number; a non-numeric value throws NumberFormatException
                // out of this method.
                uploadInfo.setSize(Long.parseLong(request.getParameters().get("size"), 10));
            }

            UploadFileResultData result = this.sdcardFileOperation.write(uploadInfo, request);
            // write clears the permission flag when no tree URI is stored; that case is answered
            // with a permission error, otherwise metadata for folder plus file name is returned.
            if (result.isPermission()) {
                responseData.createJson(gson.toJson(buildFileMeta.getFileMetaData(FileUtil.comebine(uploadInfo.getFolder(), uploadInfo.getFilename()))));
            } else {
                BuildErrorMessage.permission(responseData, gson);
            }
        } else {
            responseData = null;
        }
        return responseData;
    }

    @Override
    public ResponseData exportFile(RequestData request) {
        return this.fileModel.exportFile(request);
    }

    @Override
    public ResponseData list(RequestData request) {
        return this.fileModel.list(request);
    }

    @Override
    public ResponseData delete(RequestData request) {
        Gson gson = new Gson();
        // Each fileId is a filesystem path that SdcardFileOperation maps onto the document tree.
        FileDeleteRequestData delete = gson.fromJson(request.getJson(), new TypeToken<FileDeleteRequestData>() {
        }.getType());
        List<FileDeleteItemRequestData> items = delete.getDelFileData();
        List<String> deletedIds = new ArrayList<>();
        if (items != null) {
            for (FileDeleteItemRequestData item : items) {
                try {
                    if (sdcardFileOperation.delete(item.getFileId())) {
                        deletedIds.add(item.getFileId());
                    }
                } catch (Exception ex) {
                    // delete throws SecurityException when there is no tree URI or the path cannot
                    // be found; the loop then stops, so later items are skipped. With ids a, b, c
                    // where b throws, the response lists only a.
                    break;
                }
            }
        }
        ResponseData responseData = new ResponseData();
        // The response is the JSON array of ids actually deleted, possibly empty.
        responseData.createJson(gson.toJson(deletedIds));
        return responseData;
    }

    @Override
    public ResponseData createFolder(RequestData request) {
        Gson gson = new Gson();
        FolderCreateRequestData folderCreate = gson.fromJson(request.getJson(), new TypeToken<FolderCreateRequestData>() {
        }.getType());
        String parentId = folderCreate.getParentId();
        String fileName = folderCreate.getFileName();
        ResponseData responseData = new ResponseData();
        // Existence is checked on the plain filesystem path, while creation goes through the
        // document tree.
        String path = FileUtil.comebine(parentId, fileName);
        File file = new File(path);
        if (file.exists()) {
            BuildErrorMessage.conflictError(responseData, gson);
        } else {
            // A SecurityException from createFolder is not caught here and propagates to the
            // caller; a false result leaves the response without a JSON body.
            if (this.sdcardFileOperation.createFolder(parentId, fileName)) {
                responseData.createJson(gson.toJson(buildFileMeta.getFileMetaData(path)));
            }
        }
        return responseData;
    }

    public ResponseData rename(RequestData request) {
        Gson gson = new Gson();
        FileRenameRequestData rename = gson.fromJson(request.getJson(), new TypeToken<FileRenameRequestData>() {
        }.getType());
        File origin = new File(rename.getOriPath());
        File dest = new File(rename.getDesPath());
        ResponseData responseData = new ResponseData();
        if (!origin.exists()) {
            BuildErrorMessage.notFound(responseData, gson);
        } else if (dest.exists()) {
            BuildErrorMessage.conflictError(responseData, gson);
        } else {
            boolean result = false;
            try {
                // Only the last segment of desPath is passed, because the document rename takes a
                // display name and keeps the item in its current folder.
                result = this.sdcardFileOperation.rename(rename.getOriPath(), dest.getName());
            } catch (Exception ex) {
                // Any failure, including the SecurityException for a missing tree URI or an
                // unresolved path, ends up as an internal error below.
                LogMessagerUtil.logERROR(TAG, "rename file ex:" + ex.getMessage());
            }
            if (result) {
                responseData.createJson(gson.toJson(buildFileMeta.getFileMetaData(rename.getDesPath())));
            } else {
                BuildErrorMessage.internalError(responseData, gson);
            }
        }
        return responseData;
    }
}
