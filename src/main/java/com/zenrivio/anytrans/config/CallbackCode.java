/*
 * Holds the integer request code 1 under the name CAMERACODE.
 */
package com.zenrivio.anytrans.config;

public class CallbackCode
{
    public static final int CAMERACODE = 1;

}
