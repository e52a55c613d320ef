package misavik.bean.iclouddrive;

/**
 * Holds a document id, a Data_token object and a double_etag string. As the samples show,
 * double_etag is the document id followed by :: and an etag. The class stores it as given and
 * never builds or splits it.
 */
public class iCloudDriveGetLoadRespData {
    private String document_id;//7ff447a5-7935-5749-ae98-7bc1429a7af4
    private Data_token data_token;
    private String double_etag;//7ff447a5-7935-5749-ae98-7bc1429a7af4::1y

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public String getDocument_id() {
        return document_id;
    }

    public void setData_token(Data_token data_token) {
        this.data_token = data_token;
    }

    public Data_token getData_token() {
        return data_token;
    }

    public void setDouble_etag(String double_etag) {
        this.double_etag = double_etag;
    }

    public String getDouble_etag() {
        return double_etag;
    }
}
