/*
 * Holds one boolean keep-screen setting in a lazily created, double-checked singleton shared
 * across the process; the flag starts false and changes only through setKeepScreen.
 */
package com.zenrivio.anytrans.config;

public class TransferConfig {

    private static volatile TransferConfig instance = null;

    public static TransferConfig getInstance() {
        if (instance == null) {
            synchronized (TransferConfig.class) {
                if (instance == null) {
                    instance = new TransferConfig();
                }
            }
        }
        return instance;
    }

    private boolean keepScreen;

    public boolean isKeepScreen() {
        return keepScreen;
    }

    public void setKeepScreen(boolean keepScreen) {
        this.keepScreen = keepScreen;
    }
}
