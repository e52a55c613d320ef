/*
 * Plain mutable holder for an upload session's part count, part size, endpoint set, expiry text,
 * id, type and count of processed parts. The snake_case field names are kept as they are, and
 * renaming one changes the key that a reflection-based mapper such as Gson, used by the token
 * manager, reads or writes.
 */
package misavik.bean.box;

public class BoxUploadSessionRoot {
    private int total_parts;
    private int part_size;
    /**
     * Nested set of endpoint strings, null until set.
     */
    private SessionEndpoints session_endpoints;
    /**
     * Expiry stays a raw string; nothing here parses or checks it.
     */
    private String session_expires_at;
    private String id;
    private String type;
    /**
     * Like total_parts and part_size, this reads 0 until set.
     */
    private int num_parts_processed;

    public int getTotal_parts() {
        return total_parts;
    }

    public void setTotal_parts(int total_parts) {
        this.total_parts = total_parts;
    }

    public int getPart_size() {
        return part_size;
    }

    public void setPart_size(int part_size) {
        this.part_size = part_size;
    }

    public SessionEndpoints getSession_endpoints() {
        return session_endpoints;
    }

    public void setSession_endpoints(SessionEndpoints session_endpoints) {
        this.session_endpoints = session_endpoints;
    }

    public String getSession_expires_at() {
        return session_expires_at;
    }

    public void setSession_expires_at(String session_expires_at) {
        this.session_expires_at = session_expires_at;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNum_parts_processed() {
        return num_parts_processed;
    }

    public void setNum_parts_processed(int num_parts_processed) {
        this.num_parts_processed = num_parts_processed;
    }
}
