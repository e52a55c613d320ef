package com.zenrivio.anytrans.viewmodel.manager;

import android.graphics.drawable.Drawable;
import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;

/**
 * One installed app in the app list. url is the path of its apk; appDrawable caches its icon once
 * loaded.
 */
public class AppMetaViewData extends BaseSortViewData {
    private String packageName;
    private String url;
    private String versionName;
    private Drawable appDrawable;
    private boolean select;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Drawable getAppDrawable() {
        return appDrawable;
    }

    public void setAppDrawable(Drawable appDrawable) {
        this.appDrawable = appDrawable;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
