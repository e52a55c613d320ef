/*
 * Spring-like easing: an exponentially damped sine offset by 1, so values overshoot then settle
 * near 1.
 */
package com.zenrivio.anytrans.animate;

import android.view.animation.Interpolator;

public class SpringInterpolator implements Interpolator {
    private float factor;

    public SpringInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        // E.g. factor 0.4, input 0: sin(-π/2) = -1, giving 0.
        return (float) (Math.pow(2,-10 * input)*Math.sin((input-factor/4)*(2 * Math.PI) / factor)+1);

    }
}
