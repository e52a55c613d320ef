/*
 * Shows and hides a pulsing loading bar: the target view stretches horizontally from nothing to
 * full width while its background shifts between two blues. The Activity methods and the InFra
 * methods differ only in where the view is looked up, and the forms without an id use
 * R.id.anim_line_view. Every show replaces the single stored animatorSet, so stop, stopNow,
 * stopInFra and addAnimListener act on whichever set was started last. show, stop and their InFra
 * forms return early when the view is missing, and thrown exceptions are caught and logged.
 */
package com.zenrivio.anytrans.view.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class LoadingDataAnim {
    private static final String TAG = LoadingDataAnim.class.getName();
    /**
     * Set started by the latest show call; null until the first show.
     */
    private AnimatorSet animatorSet;
    private View view;
    private Activity activity;

    public LoadingDataAnim() {
    }

    /**
     * Each animator runs 500 ms and repeats 50 times in reverse, giving 51 passes, so the pulse
     * lasts about 51 × 500 = 25,500 ms unless stopped.
     */
    public void show(Activity activity, int viewId) {
        if (activity.findViewById(viewId) == null) {
            return;
        }
        try {
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(activity.findViewById(viewId), "scaleX",
                    0f, 1f);
            scaleXAnim.setDuration(500);
            scaleXAnim.setRepeatCount(50);
            scaleXAnim.setRepeatMode(ObjectAnimator.REVERSE);
            ObjectAnimator colorAnim = ObjectAnimator.ofInt(activity.findViewById(viewId), "backgroundColor", Color.parseColor("#27A1FF"),
                    Color.parseColor("#27C1FF"));
            colorAnim.setDuration(500);
            colorAnim.setRepeatCount(50);
            colorAnim.setRepeatMode(ObjectAnimator.REVERSE);
            // backgroundColor is animated as an int, so ArgbEvaluator is needed to blend the
            // colour channels instead of interpolating the packed values as plain numbers.
            colorAnim.setEvaluator(new ArgbEvaluator());
            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(scaleXAnim).with(colorAnim);
            activity.findViewById(viewId).setVisibility(View.VISIBLE);
            animatorSet.start();
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open anim ex:" + ex.getMessage());
        }
    }

    public void show(Activity activity) {

        this.show(activity, R.id.anim_line_view);
    }

    public void stop(Activity activity) {
        stop(activity, R.id.anim_line_view);
    }

    /**
     * The end and hide are posted to the view's queue rather than done at once, so they run on the
     * UI thread after the work already queued there.
     */
    public void stop(Activity activity, int viewId) {
        try {
            if (activity.findViewById(viewId) == null) return;
            activity.findViewById(viewId).postDelayed(() -> {
                if (animatorSet != null) {
                    animatorSet.end();
                }
                activity.findViewById(viewId).setVisibility(View.INVISIBLE);
            }, 0);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "syop anim ex:" + ex.getMessage());
        }
    }

    /**
     * Unlike stop, this hides the view and ends the set immediately on the calling thread; the
     * view is hidden only when a set exists.
     */
    public void stopNow(Activity activity, int viewId) {
        try {
            if (activity.findViewById(viewId) != null) {
                if (animatorSet != null) {
                    activity.findViewById(viewId).setVisibility(View.INVISIBLE);
                }
            }
            animatorSet.end();

        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "syop anim ex:" + ex.getMessage());
        }
    }

    public void showInFra(View view) {
        this.showInFra(view, R.id.anim_line_view);
    }

    /**
     * Same animation as show(Activity, int), with the view found inside the given root view.
     */
    public void showInFra(View view, int viewId) {
        if (view.findViewById(viewId) == null) {
            return;
        }
        try {
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(view.findViewById(viewId), "scaleX",
                    0f, 1f);
            scaleXAnim.setDuration(500);
            scaleXAnim.setRepeatCount(50);
            scaleXAnim.setRepeatMode(ObjectAnimator.REVERSE);
            ObjectAnimator colorAnim = ObjectAnimator.ofInt(view.findViewById(viewId), "backgroundColor", Color.parseColor("#27A1FF"),
                    Color.parseColor("#27C1FF"));
            colorAnim.setDuration(500);
            colorAnim.setRepeatCount(50);
            colorAnim.setRepeatMode(ObjectAnimator.REVERSE);
            colorAnim.setEvaluator(new ArgbEvaluator());
            animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.play(scaleXAnim).with(colorAnim);
            view.findViewById(viewId).setVisibility(View.VISIBLE);
            animatorSet.start();
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "open anim ex:" + ex.getMessage());
        }
    }

    /**
     * Posted the same way as stop, with the view looked up under the given root.
     */
    public void stopInFra(View view, int viewId) {
        try {
            if (view.findViewById(viewId) == null) return;
            view.findViewById(viewId).postDelayed(() -> {
                if (animatorSet != null) {
                    animatorSet.end();
                }
                view.findViewById(viewId).setVisibility(View.INVISIBLE);
            }, 0);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "syop anim ex:" + ex.getMessage());
        }
    }

    public void stopInFra(View view) {
        stopInFra(view, R.id.anim_line_view);
    }

    /**
     * The listener attaches only to the set started last; called before any show it is dropped,
     * and a later show builds a new set without it.
     */
    public void addAnimListener(Animator.AnimatorListener listener) {
        if (animatorSet != null) {
            animatorSet.addListener(listener);
        }
    }
}
