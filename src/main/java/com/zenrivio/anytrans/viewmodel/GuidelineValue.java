package com.zenrivio.anytrans.viewmodel;

/**
 * Fractions of screen height. For example, topToolBar on a 2000 px screen is about 150 px.
 */
public class GuidelineValue {

    /**
     * Screen height *0.0751f
     */
    public static final float topToolBar = 0.0751f;

    /**
     * Screen height *0.121f
     */
    public static final float topModule = 0.121f;

    /**
     * Screen height *0.0818f
     */
    public static final float topFile = 0.0818f;

    /**
     * Screen height *0.9196f
     */
    public static final float bottom = 0.9196f;

    /**
     * Screen height *0.0536f
     */
    public static final float selectState = 0.0536f;

    /**
     * Screen height *0.131f
     */
    public static final float topLineAnchor = 0.131f;
}
