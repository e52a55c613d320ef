package misavik.bean.iclouddrive;

public class SecurityCode {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
