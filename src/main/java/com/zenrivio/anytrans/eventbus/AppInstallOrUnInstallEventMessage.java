package com.zenrivio.anytrans.eventbus;

/**
 * install tells install from uninstall. target is the APK path to install, or the package name to
 * uninstall. The request code stays 0 if never set.
 */
public class AppInstallOrUnInstallEventMessage {
    private boolean install;
    private String target;
    private int installApkRequestCode;

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getInstallApkRequestCode() {
        return installApkRequestCode;
    }

    public void setInstallApkRequestCode(int installApkRequestCode) {
        this.installApkRequestCode = installApkRequestCode;
    }

}
