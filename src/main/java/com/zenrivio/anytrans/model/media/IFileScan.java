/*
 * Callback that receives a file type and the Uri from a finished scan.
 */
package com.zenrivio.anytrans.model.media;

import android.net.Uri;

public interface IFileScan {
    void onScanFileCompleted(String fileType, Uri scanUri);
}
