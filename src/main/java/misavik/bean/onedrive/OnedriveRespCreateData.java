package misavik.bean.onedrive;

public class OnedriveRespCreateData {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
