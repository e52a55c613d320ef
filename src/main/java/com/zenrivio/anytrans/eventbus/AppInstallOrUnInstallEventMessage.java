package com.zenrivio.anytrans.eventbus;

/**
 * install tells install from uninstall of packageName. The request code stays 0 if never set.
 */
public class AppInstallOrUnInstallEventMessage {
    private boolean install;
    private String packageName;
    private int installApkRequestCode;

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getInstallApkRequestCode() {
        return installApkRequestCode;
    }

    public void setInstallApkRequestCode(int installApkRequestCode) {
        this.installApkRequestCode = installApkRequestCode;
    }

}
