/*
 * Callbacks for a zip task: start, progress value, and finish flag.
 */
package com.zenrivio.anytrans.util.zipUtil;

public interface IZipCallback {
    void onStart();
    void onProgress(double process);
    void onFinish(boolean con);
}
