package com.zenrivio.anytrans.model.media;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the media scanner to index one file as soon as it is created. The scan starts when the
 * scanner service is connected; onScanFileCompleted receives the scanned path and its content
 * uri (null when the file could not be scanned), after which the connection is closed.
 */
public abstract class IMBMediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient, IFileScan {
    private final MediaScannerConnection connection;
    private final File file;
    private final String mimeType;

    public IMBMediaScannerConnectionClient(Context context, File file, String mimeType) {
        this.file = file;
        this.mimeType = mimeType;
        this.connection = new MediaScannerConnection(context, this);
        this.connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        connection.scanFile(file.getAbsolutePath(), mimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        try {
            onScanFileCompleted(path, uri);
        } finally {
            connection.disconnect();
        }
    }
}
