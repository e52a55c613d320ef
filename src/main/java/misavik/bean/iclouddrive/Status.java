package misavik.bean.iclouddrive;

/**
 * Holds an integer status code, 0 until set, and an error message, null until set; Document
 * carries one in its status field.
 */
public class Status {
    private int status_code;
    private String error_message;

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getError_message() {
        return error_message;
    }
}
