package misavik.bean.box;

public class BoxRespCreateData {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
