/*
 * Process-wide singleton holding two pluggable callbacks: a function that maps request parameters
 * to a save path, and a provider of output streams for a given path. Each getter delegates to its
 * registered callback and returns null until one is set. The instance is created lazily with
 * double-checked locking on a volatile field.
 */
package fi.iki.elonen;

import com.zenrivio.lambdainterfacelib.IFunction;

import java.io.OutputStream;
import java.util.Map;

public class SavePathManager {

    private static volatile SavePathManager instance = null;

    public static SavePathManager getInstance() {
        if (instance == null) {
            synchronized (SavePathManager.class) {
                if (instance == null) {
                    instance = new SavePathManager();
                }
            }
        }
        return instance;
    }

    private SavePathManager(){

    }

    private IFunction<Map<String, String>, String> getSavePathFunc;

    public void register(IFunction<Map<String, String>, String> func) {
        getSavePathFunc = func;
    }

    /**
     * The registered function reads the uri from params. Returns null until one is registered.
     */
    public String getSavePath(String uri, Map<String, String> params) {
        if (getSavePathFunc != null) {
            // The caller's map is changed in place: "uri" is added or overwritten, so params must
            // be non-null and mutable once a function is registered.
            params.put("uri", uri);
            return getSavePathFunc.apply(params);
        }
        return null;
    }

    private WhatsAppCallBack whatsAppCallBack;

    public void setWhatsAppCallBack(WhatsAppCallBack whatsAppCallBack) {
        this.whatsAppCallBack = whatsAppCallBack;
    }

    /**
     * Returns null when no callback has been set, so callers must handle a missing stream.
     */
    public OutputStream getWhatsAppOutputStream(String path) {
        if (whatsAppCallBack != null) {
            return whatsAppCallBack.getFileOutputStream(path);
        }
        return null;
    }

    public interface WhatsAppCallBack {
        OutputStream getFileOutputStream(String path);
    }
}
