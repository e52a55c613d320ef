package misavik.bean.pcloud;

public class PcloudRespDeleteData {
    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
