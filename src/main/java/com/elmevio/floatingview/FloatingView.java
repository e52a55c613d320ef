package com.elmevio.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrivio.anytrans.MainApplication;

/**
 * Holds the one floating audio panel of the app and moves it into the content frame of whichever
 * activity is started, so the panel keeps its place and state from screen to screen.
 */
public class FloatingView {

    private static volatile FloatingView instance;

    private EnFloatingView enFloatingView;
    private FrameLayout container;

    private FloatingView() {
    }

    public static FloatingView get() {
        if (instance == null) {
            synchronized (FloatingView.class) {
                if (instance == null) {
                    instance = new FloatingView();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the panel once, with the application context; later calls keep the existing one.
     * Must run on the main thread.
     */
    public FloatingView add() {
        synchronized (this) {
            if (enFloatingView != null) {
                return this;
            }
            EnFloatingView view = new EnFloatingView(MainApplication.getContext());
            view.setLayoutParams(defaultLayoutParams());
            enFloatingView = view;
        }
        if (container != null) {
            addViewToWindow(enFloatingView);
        }
        return this;
    }

    /**
     * Moves the panel into the activity's content frame; without a panel yet, only the frame is
     * remembered, so a later add() shows it there.
     */
    public FloatingView attach(Activity activity) {
        if (activity == null) {
            return this;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (!(content instanceof FrameLayout)) {
            return this;
        }
        container = (FrameLayout) content;
        if (enFloatingView != null) {
            addViewToWindow(enFloatingView);
        }
        return this;
    }

    /**
     * Takes the panel out of the activity's content frame, if it is there.
     */
    public FloatingView detach(Activity activity) {
        if (activity == null) {
            return this;
        }
        View content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) content;
            if (enFloatingView != null && enFloatingView.getParent() == frame) {
                frame.removeView(enFloatingView);
            }
            if (container == frame) {
                container = null;
            }
        }
        return this;
    }

    public EnFloatingView getView() {
        return enFloatingView;
    }

    private void addViewToWindow(View view) {
        if (view.getParent() == container) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }

    private FrameLayout.LayoutParams defaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.START;
        int margin = (int) (MainApplication.getContext().getResources().getDisplayMetrics().density * 16);
        params.setMargins(margin, margin, margin, margin * 4);
        return params;
    }
}
