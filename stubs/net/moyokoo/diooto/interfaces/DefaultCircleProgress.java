// Part of the stand-in for the Diooto image viewer (net.moyokoo.diooto, JitPack-only): a spinning
// circle in the middle of each page while its full picture loads.
package net.moyokoo.diooto.interfaces;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class DefaultCircleProgress implements IProgress {

    private final SparseArray<ProgressBar> progressBars = new SparseArray<>();

    @Override
    public void attach(int position, FrameLayout parent) {
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                parent.getResources().getDisplayMetrics());
        parent.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        progressBars.put(position, progressBar);
    }

    @Override
    public void onStart(int position) {
        ProgressBar progressBar = progressBars.get(position);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinish(int position) {
        hide(position);
    }

    @Override
    public void onFailed(int position) {
        hide(position);
    }

    private void hide(int position) {
        ProgressBar progressBar = progressBars.get(position);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
