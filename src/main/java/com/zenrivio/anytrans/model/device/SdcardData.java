package com.zenrivio.anytrans.model.device;

/**
 * A storage volume: its root path and the description the system gives it.
 */
public class SdcardData {
    private String path;
    private String description;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
