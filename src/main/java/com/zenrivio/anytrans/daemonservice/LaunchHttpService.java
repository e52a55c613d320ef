/*
 * Starts the app's embedded HTTP server on the configured port and wires it up. Requests go to
 * ServerCenterManager, progress updates go to TransferProgressCacheManager, and a failed start is
 * retried after a one-second pause. Before starting, it registers two callbacks with
 * SavePathManager: a resolver that turns each upload's URI and parameters into a target file path,
 * and a callback that opens an output stream for a given key through a content provider. launch
 * resets the retry count, so each call allows one retry.
 */
package com.zenrivio.anytrans.daemonservice;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.servicecenter.ServerCenterManager;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.SystemUtils;
import com.zenrivio.anytrans.util.log.ConnectLogMessage;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.StartHttpService;
import com.zenrivio.serverlib.model.RequestData;

import fi.iki.elonen.SavePathManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;

public class LaunchHttpService {
    private static final String TAG = LaunchHttpService.class.getName();
    private StartHttpService startHttpService;
    private ServerCenterManager serverCenterManager;
    private int retryCount;

    LaunchHttpService() {
        startHttpService = new StartHttpService();
        serverCenterManager = new ServerCenterManager();
    }

    public void launch() {
        retryCount = 0;
        this.internalLaunch();
    }

    public void stop() {
        startHttpService.stop();
    }

    private void internalLaunch() {

        // The file name depends on the URI: "/restore/file" and "/newwhatsappmedialist" take
        // "path", "/restore/" takes the third URI segment, "/googlebackupinsert" takes "filename"
        // and merges, and anything else starts with no name. The order matters because
        // "/restore/file" also contains "/restore/".
        SavePathManager.getInstance().register(parms -> {
            CreateAlbum create = new CreateAlbum();
            String uri = parms.get("uri");
            // An SD card upload is written by its model through the card's granted tree, so its
            // part is only kept as a temporary file.
            if (uri.contains("/sdcardfileupload")) {
                return null;
            }
            boolean mergeTag;
            String fileName;
            String rootPath = create.create(uri, parms);

            if (uri.contains("/restore/file")) {
                mergeTag = true;
                fileName = parms.get("path");
            } else if (uri.contains("/newwhatsappmedialist")) {
                mergeTag = true;
                fileName = parms.get("path");
            } else if (uri.contains("/restore/")) {
                mergeTag = false;
                // Example: "/restore/contacts" splits into "", "restore" and "contacts", giving
                // "contacts".
                fileName = uri.split("/")[2];
            } else if (uri.contains("/googlebackupinsert")) {
                mergeTag = true;
                fileName = parms.get("filename");
            } else {
                mergeTag = false;
                fileName = null;
            }

            // For these two routes, merging follows the "merge" parameter, and a missing one gives
            // false. The path is decoded and cut to its last segment. Example: "a%5Cb%5Cc.txt"
            // decodes to "a\b\c.txt", gets a leading slash, becomes "/a/b/c.txt" and ends as
            // "c.txt".
            if (uri.contains("/restore/file") || uri.contains("/newwhatsappmedialist")) {
                mergeTag = false;
                try {
                    mergeTag = Boolean.parseBoolean(parms.get("merge"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!fileName.startsWith("/") && !fileName.startsWith("\\")) {
                    fileName = "/" + fileName;
                }
                while (fileName.contains("\\")) {
                    fileName = fileName.replace("\\", "/");
                }
                if (fileName.contains("/")) {
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                }
            }
            // An explicit "fileName_url" overrides every earlier choice; "filename" and then
            // "fileName" only fill a name that is still empty.
            if (parms.containsKey("fileName_url")) {
                fileName = parms.get("fileName_url");
            }
            if (TextUtils.isEmpty(fileName) && parms.containsKey("filename")) {
                fileName = parms.get("filename");
            }
            if (TextUtils.isEmpty(fileName) && parms.containsKey("fileName")) {
                fileName = parms.get("fileName");
            }
            // Decoded for every route, so names from these parameters are decoded too, and the two
            // routes above are decoded a second time; a decode failure leaves the name as it was.
            try {
                fileName = URLDecoder.decode(fileName, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A name that resolves outside rootPath is cut to its last segment here, before the
            // uniqueness step; for example "../x" becomes "x".
            fileName = keepInsideRoot(rootPath, fileName);
            // A non-merging upload gets its name from FileUtil.getUniqueFileName, except when the
            // root lies under that app's /data/data directory, where the name is used unchanged.
            if (!mergeTag) {

                if (!rootPath.startsWith("/data/data/com.fwhatsapp")) {
                    fileName = FileUtil.getUniqueFileName(rootPath, fileName);
                }

            }
            return FileUtil.comebine(rootPath, fileName);
        });
        // Opens the other app, deletes the provider content at the URI built from the key, then
        // reopens the same URI for writing and returns its output stream; a failure to open
        // returns null.
        SavePathManager.getInstance().setWhatsAppCallBack(whatsAppKey -> {
            try {
                SystemUtils.openApp(MainApplication.getContext(), "com.fwhatsapp");

                Uri uri = Uri.parse("content://com.shc.AppFileProvider.whatsapp" + whatsAppKey);
                String selection = "";
                String[] selectionArgs = new String[]{};
                int count = MainApplication.getContext().getContentResolver().delete(uri, selection, selectionArgs);
                if (count == 0) {
                    LogMessagerUtil.debug(getClass(), "已删除WhatsApp数据库");
                } else {
                    LogMessagerUtil.debug(getClass(), "删除异常");
                }
                AssetFileDescriptor resource = MainApplication.getContext().getContentResolver().openAssetFileDescriptor(Uri.parse("content://com.shc.AppFileProvider.whatsapp" + whatsAppKey), "w");

                if (resource == null) {
                    return null;
                }
                return resource.createOutputStream();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return null;
        });

        String port = ServerConfig.getInstance().getPort();
        // Three callbacks follow. Each request's response comes from ServerCenterManager, the
        // start result either logs that the server is listening or triggers a retry, and non-null
        // progress data is cached.
        startHttpService.Start(Integer.parseInt(port), (RequestData data) -> {
            return serverCenterManager.handler(data);
        }, start -> {
            if (start) {
                ConnectLogMessage connectLogMessage = new ConnectLogMessage();
                connectLogMessage.httpListenning();
            } else {
                LogMessagerUtil.logERROR(TAG, "start http servie failed:");
                // The one-second wait runs on whichever thread delivers the start result, before
                // the retry.
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {

                }
                this.retryLaunch();
            }

        }, (ProgressData data) -> {
            if (data != null) {
                TransferProgressCacheManager.getInstance().post(data);
            }
        });
    }

    /**
     * Returns fileName unchanged when, after canonicalizing, it resolves inside rootPath; the
     * separator-ended prefix stops a sibling such as "/a/bc" from passing as inside "/a/b".
     * Otherwise, or when canonicalizing throws, it keeps only the last segment after turning
     * backslashes into slashes, and "." or ".." become empty. Null inputs return fileName as
     * given.
     */
    private static String keepInsideRoot(String rootPath, String fileName) {
        if (rootPath == null || fileName == null) {
            return fileName;
        }
        try {
            File root = new File(rootPath).getCanonicalFile();
            String rootPrefix = root.getPath().endsWith(File.separator) ? root.getPath() : root.getPath() + File.separator;
            File target = new File(root, fileName).getCanonicalFile();
            if (target.getPath().startsWith(rootPrefix)) {
                return fileName;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        String name = fileName.replace("\\", "/");
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.equals("..") || name.equals(".")) {
            name = "";
        }
        return name;
    }

    /**
     * Counts failures since launch. With a limit of 2, the first failure relaunches and the second
     * stops, so each launch gets at most two start attempts.
     */
    private void retryLaunch() {
        retryCount++;
        int limitRetry = 2;
        if (retryCount < limitRetry) {
            this.internalLaunch();
        }
    }
}
