/*
 * Moves an uploaded file, named by the "target" parameter, to a place under external storage given
 * by the URL-encoded "path" parameter. putData normalises the path and strips leading dots from
 * folder names through removeHideFolder. It refuses any result that isInsideFolder does not place
 * under the storage root. In merge mode an existing destination counts as success; otherwise the
 * target is renamed onto it, and outside merge mode it gets a unique name when it comes from
 * another folder. On success notifyUI posts a finished receive event and SyncFile is given the new
 * path; each return gives a JSON string with the file and "save ok" or "save error".
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import android.os.Environment;

import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import misavik.util.TextUtil;

public class RestoreFile {

    public String putData(RequestData requestData) {
        String path = requestData.getParameters().get("path");
        boolean isMerge = false;
        try {
            String merge = requestData.getParameters().get("merge");
            // parseBoolean yields true only for "true" in any letter case, so a missing parameter
            // leaves merge off.
            isMerge = Boolean.parseBoolean(merge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Decoding also turns "+" into a space; if UTF-8 were unsupported the raw value would
            // be kept.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The leading-separator test runs before backslashes are converted, so "a\b" and "\a\b"
        // both end up as "/a/b".
        if (!path.startsWith("/") && !path.startsWith("\\")) {
            path = "/" + path;
        }
        while (path.contains("\\")) {
            path = path.replace("\\", "/");
        }
        File storageDir = Environment.getExternalStorageDirectory();
        path = storageDir.getAbsolutePath() + path;
        // Each segment loses one leading dot before the containment check, so ".thumbs" becomes
        // "thumbs" and ".." becomes ".".
        path = removeHideFolder(path);
        File destFile = new File(path);
        String filepath = path;
        // Compared on canonical paths, so "." segments or symbolic links are resolved before
        // deciding whether the file lies under the storage root.
        if (!isInsideFolder(storageDir, destFile)) {
            return "{\"file\":\"" + filepath + "\",\"message\":\"save error\"}";
        }
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();
        }
        boolean success = false;
        if (isMerge) {
            destFile = new File(path);
            // An existing destination is kept as is in merge mode, and the target file is not
            // moved.
            if (destFile.exists()) {
                success = true;
            } else {
                String target = requestData.getParameters().get("target");
                success = (new File(target)).renameTo(destFile);
            }
        } else {
            String target = requestData.getParameters().get("target");
            // An upload saved into this folder already has a free name there.
            filepath = destFile.getParent().equals(new File(target).getParent()) ? target
                    : FileUtil.comebine(destFile.getParentFile().getAbsolutePath(), FileUtil.getUniqueFileName(destFile.getParentFile().getAbsolutePath(), destFile.getName()));
            destFile = new File(filepath);
            success = (new File(target)).renameTo(destFile);
        }
        if (success) {
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.setFilename(destFile.getName());
            uploadInfo.setFolder(destFile.getParentFile().getAbsolutePath());
            uploadInfo.setModifyTime(destFile.lastModified());
            uploadInfo.setPath(destFile.getAbsolutePath());
            uploadInfo.setSize(destFile.length());
            // The session id is the current time in milliseconds as text.
            uploadInfo.setSessionId(System.currentTimeMillis() + "");
            notifyUI(requestData.getProgressData(), uploadInfo);

            SyncFile syncFile = new SyncFile();
            syncFile.syncToDevice(filepath);
        }
        return "{\"file\":\"" + filepath + "\",\"message\":\"save " + (success ? "ok" : "error") + "\"}";
    }


    private boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling such as "/storage/emulated/01" from matching
            // base "/storage/emulated/0"; the base itself also fails, and an IOException counts as
            // outside.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    private String removeHideFolder(String path) {
        String[] array = path.split("/");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            String token = array[i];
            if (token.startsWith(".")) {
                token = token.substring(1);
                array[i] = token;
            }
            sb.append("/").append(token);
        }
        return sb.toString();
    }


    private void notifyUI(ProgressData progressData, UploadInfo uploadInfo) {
        // With no progress record on the request, a new one marked as coming from "client" is
        // created.
        if (progressData == null) {
            progressData = new ProgressData();
            progressData.setFrom("client");
        }
        progressData.setType(ProgressDataType.receive);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setFileName(uploadInfo.getFilename());
        if (!TextUtil.isEmpty(uploadInfo.getPath())) {
            progressData.setPath(uploadInfo.getPath());
        } else {
            progressData.setPath(FileUtil.comebine(uploadInfo.getFolder(), uploadInfo.getFilename()));
        }
        // A size of zero or less falls back to the length of the file on disk at the chosen path.
        if (uploadInfo.getSize() > 0) {
            progressData.setContentLength(uploadInfo.getSize());
        } else {
            File file = new File(progressData.getPath());
            progressData.setContentLength(file.length());
        }
        progressData.setTaskEnum(TaskEnum.succeed);
        TransferProgressCacheManager.getInstance().post(progressData);
    }
}
