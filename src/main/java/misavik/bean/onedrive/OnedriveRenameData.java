package misavik.bean.onedrive;

public class OnedriveRenameData {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
