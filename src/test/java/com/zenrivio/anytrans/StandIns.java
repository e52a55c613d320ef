package com.zenrivio.anytrans;

import com.zenrivio.standin.account.AccountServer;
import com.zenrivio.standin.campaign.CampaignServer;
import com.zenrivio.standin.media.MediaServer;
import com.zenrivio.standin.version.VersionServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The loopback stand-ins, each started once for the whole test run (the app reads a server's
 * address once, when the class that holds it is loaded), and a wait that lets the main looper run
 * while the app's background calls finish.
 */
public final class StandIns {
    private static AccountServer account;
    private static VersionServer version;
    private static MediaServer media;
    private static CampaignServer campaign;

    private StandIns() {
    }

    public static synchronized AccountServer account() throws Exception {
        if (account == null) {
            account = new AccountServer();
            account.startForApp();
        }
        return account;
    }

    public static synchronized VersionServer version() throws Exception {
        if (version == null) {
            version = new VersionServer();
            version.startForApp();
        }
        return version;
    }

    public static synchronized MediaServer media() throws Exception {
        if (media == null) {
            media = new MediaServer();
            media.startForApp();
        }
        return media;
    }

    public static synchronized CampaignServer campaign() throws Exception {
        if (campaign == null) {
            campaign = new CampaignServer();
            campaign.startForApp();
        }
        return campaign;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
