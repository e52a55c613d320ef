/*
 * Spins the given ImageView endlessly through full turns at constant speed, one turn per 1000 ms
 * until setDuration changes it; start and stop drive the single animator built in the constructor.
 */
package com.zenrivio.anytrans.animate;

import android.animation.ObjectAnimator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class SearchingWaiting {
    private ImageView imageView;
    private ObjectAnimator imageRation;
    private int duration;
    public void setDuration(int duration) {
        this.duration = duration;
        // Pushes the new period onto the animator as well as the field.
        imageRation.setDuration(duration);
    }
    public SearchingWaiting(ImageView img){
         imageView = img;
         init();
     }

    private void init(){
        duration = 1000;
        imageRation = ObjectAnimator.ofFloat(imageView,
                "rotation", 0.0F, 360.0F);
        imageRation.setInterpolator(new LinearInterpolator());
        imageRation.setDuration(duration);
        imageRation.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void start(){
        imageRation.start();
    }
    public void stop(){
        // cancel halts the spin and leaves the view at its current angle.
        imageRation.cancel();
    }
}
