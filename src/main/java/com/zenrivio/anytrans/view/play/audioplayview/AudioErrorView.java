/*
 * Empty FrameLayout whose three constructors only pass context, attributes and default style to
 * the superclass, adding no views or behaviour of its own.
 */
package com.zenrivio.anytrans.view.play.audioplayview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AudioErrorView extends FrameLayout {

    public AudioErrorView(Context context) {
        super(context);
    }


    public AudioErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
