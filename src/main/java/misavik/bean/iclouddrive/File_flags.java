/*
 * Holds three flags, writable, executable and hidden, each false until set and read through isIs_
 * getters. Document and SynciCloudDriveReqData both hold one in their file_flags field.
 */
package misavik.bean.iclouddrive;

public class File_flags {
    private boolean is_writable;
    private boolean is_executable;
    private boolean is_hidden;

    public boolean isIs_executable() {
        return is_executable;
    }

    public void setIs_executable(boolean is_executable) {
        this.is_executable = is_executable;
    }

    public boolean isIs_hidden() {
        return is_hidden;
    }

    public void setIs_hidden(boolean is_hidden) {
        this.is_hidden = is_hidden;
    }

    public boolean isIs_writable() {
        return is_writable;
    }

    public void setIs_writable(boolean is_writable) {
        this.is_writable = is_writable;
    }
}
