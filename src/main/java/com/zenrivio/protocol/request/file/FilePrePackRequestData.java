/*
 * A request body holding the file entries to pre-pack as strings. The list is null until set, and
 * the caller's reference is kept as given.
 */
package com.zenrivio.protocol.request.file;

import java.util.List;

public class FilePrePackRequestData {
    private List<String> packFileData;

    public List<String> getPackFileData() {
        return packFileData;
    }

    public void setPackFileData(final List<String> packFileData) {
        this.packFileData = packFileData;
    }
}
