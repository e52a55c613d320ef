package misavik.bean.googledrive;

public class GoogleDriveCrreateFolderRespData {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
