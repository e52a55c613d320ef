/*
 * Extends AppMetaData with an icon Drawable and an uninstall progress state that starts at
 * WAIT_UNINSTALL. Nothing here enforces the order of later states, which callers set through
 * setAppType.
 */
package com.zenrivio.anytrans.viewmodel.manager;

import android.graphics.drawable.Drawable;

import com.zenrivio.protocol.AppMetaData;

public class UninstallBean extends AppMetaData {
    public enum AppType {
        WAIT_UNINSTALL,
        UNINSTALLING,
        UNINSTALLED
    }

    private Drawable drawable;
    private AppType appType = AppType.WAIT_UNINSTALL;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }
}
