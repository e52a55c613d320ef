package com.zenrivio.anytrans.cloud;

import android.os.Looper;

import com.zenrivio.standin.cloud.CloudStandIn;
import com.zenrivio.standin.box.BoxServer;
import com.zenrivio.standin.dropbox.DropboxServer;
import com.zenrivio.standin.googledrive.GoogleDriveServer;
import com.zenrivio.standin.icloud.ICloudServer;
import com.zenrivio.standin.onedrive.OneDriveServer;
import com.zenrivio.standin.pcloud.PcloudServer;

import org.robolectric.Shadows;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import misavik.basicmodel.CloudUserAuth;

/** The cloud stand-ins of this test run (one each, started once, the app's settings pointed at them) and waiting helpers. */
public final class CloudKit {
    public static final Map<String, CloudStandIn> STAND_INS = new LinkedHashMap<>();

    static {
        try {
            STAND_INS.put("googledrive", new GoogleDriveServer().start().pointApp());
            STAND_INS.put("onedrive", new OneDriveServer().start().pointApp());
            STAND_INS.put("dropbox", new DropboxServer().start().pointApp());
            STAND_INS.put("box", new BoxServer().start().pointApp());
            STAND_INS.put("pcloud", new PcloudServer().start().pointApp());
            STAND_INS.put("iclouddrive", new ICloudServer().start().pointApp());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private CloudKit() {
    }

    /**
     * The stand-in of a kind, with the app's settings pointed at this class loader's stand-ins
     * (each Robolectric sandbox loads this class, and so starts its stand-ins, once).
     */
    public static CloudStandIn standIn(String tag) {
        for (CloudStandIn s : STAND_INS.values()) {
            s.pointApp();
        }
        return STAND_INS.get(tag);
    }

    /** An account of the given kind whose tokens the stand-in has just issued. */
    public static CloudUserAuth account(String tag) {
        String[] t = standIn(tag).oauth.issue();
        return new CloudUserAuth(tag, t[0], t[1]);
    }

    public static final String[] OAUTH_KINDS = {"googledrive", "onedrive", "dropbox", "box", "pcloud"};
    public static final String[] ALL_KINDS = {"googledrive", "onedrive", "dropbox", "box", "pcloud", "iclouddrive"};

    /** The account of a kind, signed in as the app does (iCloud: Apple ID, then the trusted device's code). */
    public static CloudUserAuth signedIn(String tag) {
        if (!tag.equals("iclouddrive")) {
            return account(tag);
        }
        com.zenrivio.standin.icloud.ICloudServer icloud = (com.zenrivio.standin.icloud.ICloudServer) standIn(tag);
        misavik.bean.Account account = new misavik.bean.Account();
        account.setEmail(icloud.email);
        account.setPassword(icloud.password);
        Integer code = call(c -> CloudAuth2Manager.getInstance().loginiCloud(account, a -> c.accept(-200), c::accept));
        if (code != 409) {
            throw new AssertionError("sign-in answered " + code);
        }
        account.setSecurityCode(icloud.deviceCode);
        Integer verified = call(c -> CloudAuth2Manager.getInstance().twofactoriCloud(account, c::accept));
        if (verified != 204) {
            throw new AssertionError("two-factor answered " + verified);
        }
        return CloudAuth2Manager.getInstance().LoginSuccess(account);
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier done, long millis) {
        await("", done, millis);
    }

    public static void await(String what, BooleanSupplier done, long millis) {
        long until = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("timed out " + what);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Calls an app method that answers through a callback on the main thread, and waits for the answer. */
    public static <T> T call(Consumer<Consumer<T>> op) {
        AtomicReference<Object[]> box = new AtomicReference<>();
        op.accept(v -> box.set(new Object[]{v}));
        await(() -> box.get() != null, 10000);
        @SuppressWarnings("unchecked") T v = (T) box.get()[0];
        return v;
    }
}
