/*
 * Handles APK requests: importing a file to install it, uninstalling by package name, icon
 * preview, export and listing installed apps. Import and export go through a FileOperation built
 * in the constructor. Its hooks check the upload and, once the file is stored, post an install
 * event and return the file's metadata as JSON. Install and uninstall are not performed here; both
 * are announced as AppInstallOrUnInstallEventMessage posts through EventBusSendMsg.
 */
package com.zenrivio.anytrans.model.apk;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.file.BuildFileMeta;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.UninstallApkResponseData;
import com.zenrivio.protocol.request.apk.ApkDeleteRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import misavik.util.TextUtil;

public class ApkModel extends BaseModel {
    private FileOperation fileOperation;
    public ApkModel() {
        init();
    }

    private void init() {
        // prepare returns null unless both a sessionId and a non-empty target are present; the
        // file name is the last part of the target path.
        fileOperation = new FileOperation() {
            @Override
            public UploadInfo prepare(RequestData requestData) {
                UploadInfo uploadInfo = new UploadInfo();
                if (requestData.getParameters().containsKey("sessionId")) {
                    uploadInfo.setSessionId(requestData.getParameters().get("sessionId"));
                } else return null;
                String target = null;
                if (requestData.getParameters().containsKey("target")) {
                    target = requestData.getParameters().get("target");
                }
                if (TextUtil.isEmpty(target)) {
                    return null;
                }
                uploadInfo.setPath(target);
                File file = new File(target);
                uploadInfo.setFilename(file.getName());
                if (requestData.getParameters().containsKey("size")) {
                    // size is parsed as a base-10 long when present, so a non-numeric value throws
                    // NumberFormatException; without it the size stays unset.
                    uploadInfo.setSize(Long.parseLong(requestData.getParameters().get("size"), 10));
                }
                return uploadInfo;

            }

            @Override
            public String setUniqueImportResponse(String target) {
                // The install event is posted before the metadata is built, so it goes out even
                // when the metadata lookup returns null and the response becomes null.
                installApk(target);
                BuildFileMeta buildFileMeta = new BuildFileMeta();
                FileMetaData fileMetaData = buildFileMeta.getFileMetaData(target);
                Gson gson = new Gson();
                if (fileMetaData == null) return null;
                return gson.toJson(fileMetaData);
            }
        };
    }

    @Override
    public ResponseData request(RequestData requestData) {
        // Dispatch to the specific handlers is left to BaseModel.branch.
        return super.branch(requestData);
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return fileOperation.importFile(requestData);
    }

    public void installApk(String target) {
        AppInstallOrUnInstallEventMessage msg = new AppInstallOrUnInstallEventMessage();
        msg.setInstall(true);
        msg.setTarget(target);
        // Each install message takes the next request code from ServerConfig.
        msg.setInstallApkRequestCode(ServerConfig.getInstance().nextInstallApkRequestCode());
        EventBusSendMsg.post(msg);
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        Gson gson = new Gson();
        String str = requestData.getJson();
        ApkDeleteRequestData apkDeleteRequestData = gson.fromJson(str, new TypeToken<ApkDeleteRequestData>() {
        }.getType());
        String packageName = apkDeleteRequestData.getPackageName();
        // uninstall always returns true after posting its event, so the result sent back is always
        // 'ok'.
        boolean isSuccess = uninstall(packageName);
        UninstallApkResponseData uninstallApkResponseData = new UninstallApkResponseData();
        if (isSuccess) {
            uninstallApkResponseData.setResult("ok");
        } else uninstallApkResponseData.setResult("failed");
        ResponseData rd = new ResponseData();
        rd.createJson(gson.toJson(uninstallApkResponseData));
        return rd;
    }

    /**
     * Only announces the uninstall through the event bus; the returned value does not reflect
     * whether the app was actually removed.
     */
    private boolean uninstall(String packageName) {
        AppInstallOrUnInstallEventMessage msg = new AppInstallOrUnInstallEventMessage();
        msg.setInstall(false);
        msg.setTarget(packageName);
        EventBusSendMsg.post(msg);
        return true;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        ApkQuery apkQuery = new ApkQuery();
        ResponseData rd = new ResponseData();
        String path = requestData.getParameters().get("path");
        byte[] icon;
        // With a 'diskapk' parameter the path names an APK file on disk. Otherwise the first
        // character is dropped and the rest is taken as an installed package name, so
        // '/com.example.app' becomes 'com.example.app'.
        if (requestData.getParameters().containsKey("diskapk")) {
            icon = apkQuery.getApkIcon(path);
        } else {
            icon = apkQuery.queryAppIcon(path.substring(1));
        }
        // A missing icon becomes a not-found error response instead of an empty stream.
        if (icon == null) {
            BuildErrorMessage.notFound(rd, new Gson());
            return rd;
        }
        // The icon bytes are streamed back with the image/png MIME type.
        InputStream inputStream = new ByteArrayInputStream(icon);
        rd.setType(typeEnum.INPUTSTREAM);
        rd.setMimeType("image/png");
        rd.setInputStream(inputStream);
        return rd;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return fileOperation.exportFile(requestData);
    }

    @Override
    public ResponseData list(RequestData requestData) {
        ApkQuery apkQuery = new ApkQuery();
        // The whole installed-app list goes out in one reply with start set to -1; a null list
        // from a failed package query is passed on unchanged.
        List<AppMetaData> lists = apkQuery.list(AppMetaData.class);
        ResponseListData<AppMetaData> listData = new ResponseListData<>();
        listData.setDataList(lists);
        listData.setStart(-1L);
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(listData));
        return responseData;
    }
}
