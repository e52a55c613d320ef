package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.standin.cloud.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.RefershTokenManager;

/** Tokens that run out: refreshed on the next call; a refresh token the cloud rejects removes the account. */
@RunWith(RobolectricTestRunner.class)
public class CloudTokenJobsTest {

    @Test
    public void expiredTokenOfEachKindIsRefreshed() {
        for (String tag : CloudKit.OAUTH_KINDS) {
            CloudStandIn standIn = CloudKit.standIn(tag);
            CloudUserAuth auth = CloudKit.account(tag);
            String old = auth.getAccessTokenWithoutRefresh();
            standIn.oauth.expire(old);
            auth.setLastRefershTime(System.currentTimeMillis() - 2 * 3600_000L);
            CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
            assertNotNull(tag, user);
            assertNotEquals(tag, old, auth.getAccessTokenWithoutRefresh());
            assertTrue(tag, standIn.oauth.valid(auth.getAccessTokenWithoutRefresh()));
            assertTrue(tag, auth.getLastRefershTime() > System.currentTimeMillis() - 60_000L);
        }
    }

    @Test
    public void errorReplyToARefreshKeepsTheTokenAndItsTime() {
        CloudStandIn standIn = CloudKit.standIn("dropbox");
        CloudUserAuth auth = CloudKit.account("dropbox");
        String token = auth.getAccessTokenWithoutRefresh();
        // the cloud no longer knows the refresh token, so its token endpoint answers 401, and no
        // screen is there to handle a rejected refresh token
        standIn.oauth.revoke(auth.getRefershToken());
        RefershTokenManager.getInstance().unRegisterRefershTokenInvaidEvent();
        long last = System.currentTimeMillis() - 2 * 3600_000L;
        auth.setLastRefershTime(last);
        CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        assertEquals(token, auth.getAccessTokenWithoutRefresh());
        assertEquals(last, auth.getLastRefershTime());
    }

    @Test
    public void aCopyOfTheAccountTakesTheRefreshTokenTheCloudReplaced() {
        CloudStandIn box = CloudKit.standIn("box");
        box.oauth.rotate = true;
        RefershTokenManager.getInstance().unRegisterRefershTokenInvaidEvent();
        try {
            CloudUserAuth auth = CloudKit.account("box");
            CloudUserAuth copy = new CloudUserAuth("box", auth.getAccessTokenWithoutRefresh(), auth.getRefershToken());
            auth.setLastRefershTime(0);
            auth.getAccessToken();
            copy.getAccessToken();
            // both run out: the copy's next refresh must send the refresh token that is valid now
            box.oauth.expire(copy.getAccessTokenWithoutRefresh());
            auth.setLastRefershTime(0);
            copy.setLastRefershTime(0);
            assertTrue(box.oauth.valid(copy.getAccessToken()));
        } finally {
            box.oauth.rotate = false;
        }
    }

    @Test
    public void tokenStillFreshIsNotRefreshed() {
        CloudUserAuth auth = CloudKit.account("googledrive");
        String token = auth.getAccessTokenWithoutRefresh();
        int before = CloudKit.standIn("googledrive").requests.size();
        CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        assertNotNull(user);
        assertEquals(token, auth.getAccessTokenWithoutRefresh());
        assertEquals(1, CloudKit.standIn("googledrive").requests.size() - before);
    }

    @Test
    public void rejectedRefreshTokenRemovesTheAccount() throws Exception {
        MainActivity main = AppStart.launch(MainActivity.class, new Intent()).get();
        CloudKit.standIn("iclouddrive").email = "apple-kept@example.com";
        CloudUserAuth apple = CloudKit.signedIn("iclouddrive");
        CloudUser appleUser = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(apple, c::accept));
        CloudAuth2Manager.getInstance().addOrUpdate(appleUser);
        CloudStandIn box = CloudKit.standIn("box");
        box.email = "revoked@example.com";
        CloudUserAuth auth = CloudKit.account("box");
        CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        CloudAuth2Manager.getInstance().addOrUpdate(user);
        box.oauth.revoke(auth.getRefershToken());
        auth.setLastRefershTime(0);

        CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        Intent[] prompt = new Intent[1];
        CloudKit.await(() -> (prompt[0] = shadowOf(main).getNextStartedActivity()) != null
                && DialogActivity.class.getName().equals(prompt[0].getComponent().getClassName()), 5000);
        assertEquals("refreshtoken_invalid", prompt[0].getStringExtra("type"));

        Robolectric.buildActivity(DialogActivity.class, prompt[0]).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.confirm).performClick();
        int apples = 0;
        for (CloudUser u : CloudAuth2Manager.getInstance().getUsers()) {
            assertFalse(u.getCloudUserInfo().getUserAccount(), "revoked@example.com".equals(u.getCloudUserInfo().getUserAccount()));
            apples += "apple-kept@example.com".equals(u.getCloudUserInfo().getUserAccount()) ? 1 : 0;
        }
        // The iCloud account, kept only while the app runs, stays listed once.
        assertEquals(1, apples);
        CloudAuth2Manager.getInstance().remove(appleUser);
    }
}
