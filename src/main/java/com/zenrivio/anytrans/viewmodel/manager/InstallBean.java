package com.zenrivio.anytrans.viewmodel.manager;

/**
 * An apk file waiting to be installed: its file name, the package it holds, its path and size, and
 * how many times its install has been requested.
 */
public class InstallBean {
    private String name;
    private String packageName;
    private String path;
    private long size;
    private int installCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getInstallCount() {
        return installCount;
    }

    public void setInstallCount(int installCount) {
        this.installCount = installCount;
    }
}
