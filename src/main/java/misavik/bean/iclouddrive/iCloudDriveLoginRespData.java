package misavik.bean.iclouddrive;

/**
 * Wraps a DsInfo in the dsInfo field, null until set.
 */
public class iCloudDriveLoginRespData {

    private DsInfo dsInfo;

    public void setDsInfo(DsInfo dsInfo) {
        this.dsInfo = dsInfo;
    }

    public DsInfo getDsInfo() {
        return dsInfo;
    }

}
