package misavik.basicmodel;

import com.zenrivio.clientlib.ServerBase;

import java.util.HashMap;
import java.util.Map;

import misavik.common.CloudTag;

/**
 * OAuth settings of each cloud, looked up by cloud tag. Google Drive and OneDrive redirect back
 * to the app and exchange the code with PKCE; Dropbox, Box and pCloud redirect to the app's local
 * server, whose CloudModel exchanges the code with the same client id, redirect and secret.
 * iCloud Drive signs in with an Apple ID and has no entry. The client ids and secrets are
 * placeholders to be replaced by the app's registered values.
 */
public class CloudUrlConfig {
    private static volatile CloudUrlConfig instance;

    private static final String APP_REDIRECT = "com.zenrivio.anytrans:/oauth2redirect";

    private final Map<String, CloudClientConfig> configs = new HashMap<>();

    private CloudUrlConfig() {
        configs.put(CloudTag.googledrive, new CloudClientConfig(
                "YOUR_GOOGLE_DRIVE_CLIENT_ID",
                APP_REDIRECT,
                ServerBase.of("https://accounts.google.com") + "/o/oauth2/v2/auth",
                ServerBase.of("https://oauth2.googleapis.com") + "/token",
                "https://www.googleapis.com/auth/drive",
                CloudTag.googledrive,
                null));
        configs.put(CloudTag.onedrvie, new CloudClientConfig(
                "YOUR_ONEDRIVE_CLIENT_ID",
                APP_REDIRECT,
                ServerBase.of("https://login.microsoftonline.com") + "/common/oauth2/v2.0/authorize",
                ServerBase.of("https://login.microsoftonline.com") + "/common/oauth2/v2.0/token",
                "offline_access User.Read Files.ReadWrite.All",
                CloudTag.onedrvie,
                null));
        configs.put(CloudTag.dropbox, new CloudClientConfig(
                "YOUR_DROPBOX_APP_KEY",
                "http://127.0.0.1:8099/auth2code",
                ServerBase.of("https://www.dropbox.com") + "/oauth2/authorize",
                ServerBase.of("https://api.dropbox.com") + "/oauth2/token",
                null,
                CloudTag.dropbox,
                "YOUR_DROPBOX_APP_SECRET"));
        configs.put(CloudTag.box, new CloudClientConfig(
                "YOUR_BOX_CLIENT_ID",
                "http://127.0.0.1:8099/boxauth2code",
                ServerBase.of("https://account.box.com") + "/api/oauth2/authorize",
                ServerBase.of("https://api.box.com") + "/oauth2/token",
                null,
                CloudTag.box,
                "YOUR_BOX_CLIENT_SECRET"));
        configs.put(CloudTag.pcloud, new CloudClientConfig(
                "YOUR_PCLOUD_CLIENT_ID",
                "http://127.0.0.1:8099/pcloudauth2code",
                ServerBase.of("https://my.pcloud.com") + "/oauth2/authorize",
                ServerBase.of("https://api.pcloud.com") + "/oauth2_token",
                null,
                CloudTag.pcloud,
                "YOUR_PCLOUD_CLIENT_SECRET"));
    }

    public static CloudUrlConfig getInstance() {
        if (instance == null) {
            synchronized (CloudUrlConfig.class) {
                if (instance == null) {
                    instance = new CloudUrlConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for an unknown tag, for null and for iclouddrive.
     */
    public CloudClientConfig getCloudconfig(String cloudTag) {
        if (cloudTag == null) {
            return null;
        }
        return configs.get(cloudTag);
    }
}
