/*
 * A move request carrying a source path, oriPath, and a destination path, desPath. Both strings
 * start as null and are stored without any check on format or existence.
 */
package com.zenrivio.protocol.request.file;

public class FileMoveRequestData {
    private String oriPath;
    private String desPath;

    public String getOriPath() {
        return oriPath;
    }

    public void setOriPath(String oriPath) {
        this.oriPath = oriPath;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }
}
