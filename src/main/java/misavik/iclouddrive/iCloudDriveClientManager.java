/*
 * Holds the session state shared by the iCloud Drive classes: a client id generated once, one
 * cookie-keeping HTTP client, the dsid used in request URLs, and a login flag. Callers reach it
 * through a lazily created singleton, so cookies and ids persist across the list, create, delete
 * and download calls.
 */
package misavik.iclouddrive;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.HttpClientSurpportCookie;
import com.zenrivio.clientlib.base.IHttpClient;
import com.zenrivio.clientlib.model.GenerateUniqueId;

public class iCloudDriveClientManager {

    private String clientId;
    private IHttpClient iHttpClient;
    private boolean isLogin;
    /**
     * Stays null until setDsId is called; the sibling classes format it into every request URL
     * they build.
     */
    private String dsId;
    private  volatile static  iCloudDriveClientManager instance;

    /**
     * Double-checked locking on the volatile field creates at most one instance, even when threads
     * race on first use.
     */
    public static iCloudDriveClientManager getInstance() {
        if(instance==null){
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new iCloudDriveClientManager();
                }
            }
        }
        return instance;
    }

    private iCloudDriveClientManager() {
        this.clientId = GenerateUniqueId.getGuid();
        iHttpClient = new HttpClientSurpportCookie();
    }

    public String getClientId() {
        return clientId;
    }

    public IHttpClient getiHttpClient() {
        return iHttpClient;
    }

    public String getDsId() {
        return dsId;
    }

    public void setDsId(String dsId) {
        this.dsId = dsId;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}
