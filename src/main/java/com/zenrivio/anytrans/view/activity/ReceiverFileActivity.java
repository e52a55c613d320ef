/*
 * Plays a receiving animation in which a plane moves across the layout while five images pop in
 * one after another. One ValueAnimator drives the plane's guideline percent from 0 to 1.1 over 3
 * seconds, speeding up as it goes; each frame checks which 0.1-wide window the value is in and
 * calls startImageAnim for that image. The startedImages set is the shared state that keeps each
 * image's own bounce and scale animation from being launched more than once.
 */
package com.zenrivio.anytrans.view.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;

import java.util.HashSet;
import java.util.Set;

import androidx.constraintlayout.widget.Guideline;

import com.zenrivio.anytrans.R;

public class ReceiverFileActivity extends Activity {
    /**
     * Ids of images whose animation has started; this is the only guard against relaunching, since
     * the plane listener calls startImageAnim on every frame inside a window.
     */
    private final Set<Integer> startedImages=new HashSet<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recevier_file);
       //start anim
        ValueAnimator planeAnim=ValueAnimator.ofFloat(0f,1.1f);
        // The end value 1.1 takes the guideline past percent 1.0, and the accelerate interpolator
        // makes later windows pass faster than earlier ones; a value exactly on a window edge,
        // such as 0.2, starts no image.
        planeAnim.addUpdateListener(animation -> {
            ((Guideline)findViewById(R.id.airplane_anim_guide)).setGuidelinePercent((Float)animation.getAnimatedValue());
            // The airplane's layout is requested so it follows the moved guideline.
            findViewById(R.id.airplane).requestLayout();
            // Each image has a 0.1-wide window, e.g. image 1 between 0.1 and 0.2. startImageAnim
            // runs on every frame inside a window, but starts each image only once.
            if(0.2f>(Float)animation.getAnimatedValue()&&0.1f<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.image_1_top_guide,R.id.image_1);
            }else if(0.4f>(Float)animation.getAnimatedValue()&&0.3f<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.image_2_top_guide,R.id.image_2);
            }else if(0.6f>(Float)animation.getAnimatedValue()&&0.5f<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.image_3_top_guide,R.id.image_3);
            }else if(0.8f>(Float)animation.getAnimatedValue()&&0.7f<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.image_4_top_guide,R.id.image_4);
            }else if(1.0f>(Float)animation.getAnimatedValue()&&0.9f<(Float)animation.getAnimatedValue()){
                startImageAnim(R.id.image_5_top_guide,R.id.image_5);

            }
        });
        planeAnim.setDuration(3000);
        planeAnim.setInterpolator(new AccelerateInterpolator());
        planeAnim.start();
    }

    /**
     * Starts one image's entry at most once: its top guideline bounces from 0.47 to 0.52 over 2 s
     * while the image scales from 0 to full size in 300 ms.
     */
    private void startImageAnim(int guide,int image) {
        if(!startedImages.add(image)){
            return;
        }
        ValueAnimator topGuideAnim=ValueAnimator.ofFloat(0.47f,0.52f);
        topGuideAnim.addUpdateListener(animation -> {
            ((Guideline)findViewById(guide)).setGuidelinePercent((Float)animation.getAnimatedValue());
            findViewById(image).requestLayout();
        });
        topGuideAnim.setDuration(2000);
        topGuideAnim.setInterpolator(new BounceInterpolator());
        topGuideAnim.start();
        ObjectAnimator scaleXAnim=ObjectAnimator.ofFloat(findViewById(image),"scaleX",0f,1f);
        ObjectAnimator scaleYAnim=ObjectAnimator.ofFloat(findViewById(image),"scaleY",0f,1f);
        AnimatorSet animSet=new AnimatorSet();
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.play(scaleXAnim).with(scaleYAnim);
        animSet.start();
        findViewById(image).setVisibility(View.VISIBLE);


    }
}
