package com.zenrivio.anytrans.cmodel.apk;

/**
 * An installed app to send: the file name it is sent under and the path of its apk. It travels as
 * JSON in the path list of a transfer.
 */
public class ApkTransEntity {
    private String name;
    private String path;

    public ApkTransEntity(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
