/*
 * Brings the app's record of a file path up to date. It hands the path to an
 * IMBMediaScannerConnectionClient, and the two-argument call also deletes that exact path's row
 * from the database table for the file's kind.
 */
package com.zenrivio.anytrans.model.file;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.db.AudioOperaDb;
import com.zenrivio.anytrans.db.FileOperaDb;
import com.zenrivio.anytrans.db.ISqliteDbDel;
import com.zenrivio.anytrans.db.OriginPhotoOperaDb;
import com.zenrivio.anytrans.db.VideoOperaDb;
import com.zenrivio.anytrans.model.media.IMBMediaScannerConnectionClient;

import java.io.File;

import misavik.util.TextUtil;

public class SyncFile {

    /**
     * Per-kind delete helpers, each created on first use and reused by later calls on the same
     * SyncFile.
     */
    private ISqliteDbDel delImage;
    private ISqliteDbDel delVideo;
    private ISqliteDbDel delAudio;
    private ISqliteDbDel delFiles;

    public void syncToDevice(String path) {
        Context context = MainApplication.getContext();

        File file = new File(path);
        // The client is built with an empty completion callback and not kept, so nothing here
        // waits for or uses the scan result.
        new IMBMediaScannerConnectionClient(context, file, null) {
            @Override
            public void onScanFileCompleted(String path, Uri uri) {

            }
        };
    }

    public void syncToDevice(String path, boolean isLocal) {
        // For an empty path, nothing is scanned or deleted.
        if (TextUtil.isEmpty(path)) {
            return;
        }
        syncToDevice(path);
        delDb(path);
    }

    private void delDb(String path) {
        FileClassification fileClassification = FileClassification.getInstance();
        // The kind chooses the table: image, audio and video rows go to their own tables, and
        // every other kind goes to the file table.
        String type = fileClassification.getFileTypeFromUrl(path);
        // escape single quotes so the path stays a literal inside the where clause
        String escapedPath = path.replace("'", "''");
        if (SearchKind.image.equals(type)) {
            if (delImage == null) {
                delImage = new OriginPhotoOperaDb();
            }
            // Example: /sdcard/a'b.jpg becomes the condition _data='/sdcard/a''b.jpg', which
            // matches only that exact path.
            delImage.deleteMultipleConditions(MediaStore.MediaColumns.DATA + "='" + escapedPath + "'");
        } else if (SearchKind.audio.equals(type)) {
            if (delAudio == null) {
                delAudio = new AudioOperaDb();
            }
            delAudio.deleteMultipleConditions(MediaStore.MediaColumns.DATA + "='" + escapedPath + "'");
        } else if (SearchKind.video.equals(type)) {
            if (delVideo == null) {
                delVideo = new VideoOperaDb();
            }
            delVideo.deleteMultipleConditions(MediaStore.MediaColumns.DATA + "='" + escapedPath + "'");
        } else {
            if (delFiles == null) {
                delFiles = new FileOperaDb();
            }
            delFiles.deleteMultipleConditions(MediaStore.MediaColumns.DATA + "='" + escapedPath + "'");
        }
    }

}
