package com.zenrivio.anytrans.model.file.secondarysdcard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.PermissionActivity;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.UploadFileResultData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SdcardFileOperation {
    private final String TAG = SdcardFileModel.class.getName();
    private final String PATH_SEPARATOR = "/";

    public SdcardFileOperation() {

    }

    public DocumentFile getDocumentFilePath(Context context, UploadFileResultData result, boolean isCreate) {
        ServerConfig serverConfig = ServerConfig.getInstance();
        String treeUri = serverConfig.getTreeUri();
        if (TextUtils.isEmpty(treeUri)) {
            launchSdcardSelect();
            result.setPermission(false);
            return null;
        }
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
        String sdcardRoot = ServerConfig.getInstance().getSecondarySdcardPath();
        String path = result.getUrl().replace(sdcardRoot, "");
        if (!TextUtils.isEmpty(path) && path.length() > 1) {
            String[] paths = path.substring(1).split(PATH_SEPARATOR);
            for (int i = 0; i < paths.length; i++) {
                if (documentFile != null && !TextUtils.isEmpty(paths[i])) {
                    documentFile = documentFile.findFile(paths[i]);
                }
            }
        }
        return documentFile;
    }

    private void launchSdcardSelect() {
        try {
            Context context = MainApplication.getContext();
            Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置新建
            intent.setClass(context, PermissionActivity.class);
            intent.putExtra("permissionKind", "secondary_sdcard");
            context.startActivity(intent);
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "acqurie secondary  permission ex:" + ex.getMessage());
        }
    }


    public UploadFileResultData write(UploadInfo uploadInfo, RequestData data) {
        UploadFileResultData result = new UploadFileResultData();
        result.setUrl(uploadInfo.getFolder());
        OutputStream outputStream = null;
        try {
            Context context = MainApplication.getContext();
            DocumentFile documentFile = getDocumentFilePath(context, result, false);
            if (!result.isPermission()) {
                return result;
            }
            if (documentFile != null) {
                documentFile = documentFile.createFile("image", uploadInfo.getFilename());
                outputStream = context.getContentResolver().openOutputStream(documentFile.getUri());
                InputStream inputStream = data.getInputStream();
                ProgressData progressData = data.getProgressData();
                if (progressData == null) {
                    progressData = new ProgressData();
                    progressData.setFrom("client");
                }
                ProgressData progressDataItem = new ProgressData();

                try {
                    byte[] buf = new byte[1024 * 1024];
                    int len = 0;
                    progressData.setFileName(uploadInfo.getFilename());
                    progressData.setType(ProgressDataType.receive);
                    progressData.setTaskEnum(TaskEnum.running);
                    while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                    progressData.setPath(FileUtil.comebine(uploadInfo.getFolder(), uploadInfo.getFilename()));
                    progressData.setTaskEnum(TaskEnum.succeed);
                    TransferProgressCacheManager.getInstance().post(progressData);


                } catch (IOException ex) {
                    System.out.println("import to android secondary failed:" + ex.getMessage());
                    result.setPermission(false);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ex) {
                        }
                    }
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } catch (IOException ex) {
            LogMessagerUtil.logERROR(TAG, "write to secondary sdcard ioex:" + ex.getMessage());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "write to secondary sdcard ex:" + ex.getMessage());
        }
        return result;
    }

    public boolean delete(String id) {
        UploadFileResultData result = new UploadFileResultData();
        result.setUrl(id);
        Context context = MainApplication.getContext();
        DocumentFile documentFile = getDocumentFilePath(context, result, false);
        if (result.isPermission() && documentFile != null) {
            try {
                return documentFile.delete();
            } catch (Exception ex) {

            }
        } else {
            throw new SecurityException();
        }
        return false;
    }

    public boolean createFolder(String parentId, String foldername) {
        UploadFileResultData result = new UploadFileResultData();
        result.setUrl(parentId);
        Context context = MainApplication.getContext();
        DocumentFile documentFile = getDocumentFilePath(context, result, false);
        if (result.isPermission() && documentFile != null) {
            try {
                return documentFile.createDirectory(foldername) != null;
            } catch (Exception ex) {

            }
        } else {
            throw new SecurityException();
        }
        return false;
    }

    public boolean rename(String oriPath, String newName) {
        UploadFileResultData result = new UploadFileResultData();
        result.setUrl(oriPath);
        Context context = MainApplication.getContext();
        DocumentFile documentFile = getDocumentFilePath(context, result, false);
        if (result.isPermission() && documentFile != null) {
            try {
                return documentFile.renameTo(newName);
            } catch (Exception ex) {

            }
        } else {
            throw new SecurityException();
        }
        return false;
    }
}
