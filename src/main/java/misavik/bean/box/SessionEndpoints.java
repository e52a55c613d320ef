/*
 * Holds six endpoint strings for an upload session: list parts, commit, log event, upload part,
 * status and abort, each null until set. BoxUploadSessionRoot reaches them through its
 * session_endpoints field. Values are stored as given, and no URL is checked or built here.
 */
package misavik.bean.box;

public class SessionEndpoints {
    private String list_parts;
    private String commit;
    private String log_event;
    private String upload_part;
    private String status;
    private String abort;

    public String getList_parts() {
        return list_parts;
    }

    public void setList_parts(String list_parts) {
        this.list_parts = list_parts;
    }

    public String getCommit() {
        return commit;
    }

    public void setCommit(String commit) {
        this.commit = commit;
    }

    public String getLog_event() {
        return log_event;
    }

    public void setLog_event(String log_event) {
        this.log_event = log_event;
    }

    public String getUpload_part() {
        return upload_part;
    }

    public void setUpload_part(String upload_part) {
        this.upload_part = upload_part;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAbort() {
        return abort;
    }

    public void setAbort(String abort) {
        this.abort = abort;
    }
}
