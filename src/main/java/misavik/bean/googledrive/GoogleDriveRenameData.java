package misavik.bean.googledrive;

public class GoogleDriveRenameData {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
