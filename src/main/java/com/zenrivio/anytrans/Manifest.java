/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.zenrivio.anytrans;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "com.zenrivio.anytrans.permission.C2D_MESSAGE";
    }
}
