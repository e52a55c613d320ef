// Part of the stand-in for the Diooto image viewer (net.moyokoo.diooto, JitPack-only): shows that a
// page's full picture is still loading.
package net.moyokoo.diooto.interfaces;

import android.widget.FrameLayout;

public interface IProgress {

    /**
     * Adds the progress view of one page to that page.
     */
    void attach(int position, FrameLayout parent);

    void onStart(int position);

    void onFinish(int position);

    void onFailed(int position);
}
