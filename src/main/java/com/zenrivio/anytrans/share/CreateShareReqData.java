/*
 * Request body that createShare fills and serializes to JSON: the id of an uploaded file and a
 * public flag, which createShare always sets to true.
 */
package com.zenrivio.anytrans.share;

public class CreateShareReqData {
    private String file_id;
    private boolean is_public;

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public boolean isIs_public() {
        return is_public;
    }

    public void setIs_public(boolean is_public) {
        this.is_public = is_public;
    }
}
