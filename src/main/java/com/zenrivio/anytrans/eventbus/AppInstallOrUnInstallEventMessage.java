package com.zenrivio.anytrans.eventbus;

/**
 * install tells install from uninstall. var1 is the APK path to install, or the package name to
 * uninstall. The request code stays 0 if never set.
 */
public class AppInstallOrUnInstallEventMessage {
    private boolean install;
    private String var1;
    private int installApkRequestCode;

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public String getVar1() {
        return var1;
    }

    public void setVar1(String var1) {
        this.var1 = var1;
    }

    public int getInstallApkRequestCode() {
        return installApkRequestCode;
    }

    public void setInstallApkRequestCode(int installApkRequestCode) {
        this.installApkRequestCode = installApkRequestCode;
    }

}
