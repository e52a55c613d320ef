package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.servicecenter.ServerCenterManager;
import com.zenrivio.anytrans.view.activity.CloudWebViewActivity;
import com.zenrivio.anytrans.view.cloud.CloudAddActivity;
import com.zenrivio.anytrans.view.cloud.CloudFragment;
import com.zenrivio.anytrans.view.icloud.iCloudLoginActivity;
import com.zenrivio.anytrans.view.icloud.iCloudTwofactorActivity;
import com.zenrivio.serverlib.HttpSeriveCenter;
import com.zenrivio.standin.icloud.ICloudServer;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import misavik.basicmodel.CloudUser;

/** Adding cloud accounts from the Cloud tab, as a user does, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountJobsTest {

    /** What the sign-in page's browser does: asks the page, which answers with a redirect. */
    private static String signInPage(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String location = c.getHeaderField("Location");
        c.disconnect();
        return location;
    }

    private static int get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        c.disconnect();
        return code;
    }

    private static CloudUser user(String tag) {
        for (CloudUser u : CloudAuth2Manager.getInstance().getUsers()) {
            if (u.getCloudUserInfo().getCloudTag().equals(tag)) {
                return u;
            }
        }
        return null;
    }

    @Test
    public void addAnAccountOfEachOAuthKindFromTheCloudTab() throws Exception {
        HttpSeriveCenter phoneServer = new HttpSeriveCenter(0, data -> new ServerCenterManager().handler(data), null);
        phoneServer.start();
        try {
            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
            CloudFragment tab = new CloudFragment();
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
            RecyclerView list = tab.getView().findViewById(R.id.cloud_list);
            for (String tag : CloudKit.OAUTH_KINDS) {
                CloudKit.standIn(tag).email = tag + "-user@example.com";
                tab.onActivityResult(CloudAddActivity.rc_selectcloud, Activity.RESULT_OK, new Intent().putExtra("cloudTag", tag));
                ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
                assertNotNull(tag, started);
                ActivityController<AuthorizationManagementActivity> appAuth =
                        Robolectric.buildActivity(AuthorizationManagementActivity.class, started.intent).setup();
                Intent page = shadowOf(appAuth.get()).getNextStartedActivity();
                assertEquals(tag, CloudWebViewActivity.class.getName(), page.getComponent().getClassName());
                CloudWebViewActivity web = Robolectric.buildActivity(CloudWebViewActivity.class, page).setup().get();
                WebView view = web.findViewById(R.id.web_view);
                WebViewClient client = shadowOf(view).getWebViewClient();
                String redirect = signInPage(shadowOf(view).getLastLoadedUrl());
                if (redirect.startsWith("http://127.0.0.1:8099/")) {
                    // The page loads the app's own server, which exchanges the code itself; then it closes.
                    assertFalse(tag, client.shouldOverrideUrlLoading(view, redirect));
                    assertEquals(tag, 200, get(redirect.replace(":8099/", ":" + phoneServer.getListeningPort() + "/")));
                    client.onPageFinished(view, redirect);
                } else {
                    assertTrue(tag, client.shouldOverrideUrlLoading(view, redirect));
                    appAuth.newIntent(shadowOf(web).getNextStartedActivity());
                    appAuth.resume();
                    Intent result = shadowOf(appAuth.get()).getResultIntent();
                    shadowOf(host.get()).receiveResult(started.intent, shadowOf(appAuth.get()).getResultCode(), result);
                }
                assertTrue(tag, web.isFinishing());
                CloudKit.await(() -> user(tag) != null, 10000);
                CloudUser added = user(tag);
                assertEquals(tag, tag + "-user@example.com", added.getCloudUserInfo().getUserAccount());
                assertTrue(tag, CloudKit.standIn(tag).oauth.valid(added.getCloudUserAuth().getAccessTokenWithoutRefresh()));
                CloudKit.await(() -> list.getAdapter().getItemCount() == CloudAuth2Manager.getInstance().getUsers().size(), 5000);
            }
        } finally {
            phoneServer.stop();
        }
    }

    @Test
    public void addAnICloudAccountWithTwoFactor() {
        ICloudServer icloud = (ICloudServer) CloudKit.standIn("iclouddrive");
        ActivityController<iCloudLoginActivity> login = Robolectric.buildActivity(iCloudLoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.tv_email)).setText(icloud.email);
        ((EditText) login.get().findViewById(R.id.et_psw)).setText(icloud.password);
        login.get().findViewById(R.id.login).performClick();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        CloudKit.await(() -> (asked[0] = shadowOf(login.get()).getNextStartedActivityForResult()) != null, 10000);
        assertEquals(iCloudTwofactorActivity.class.getName(), asked[0].intent.getComponent().getClassName());

        ActivityController<iCloudTwofactorActivity> twoFactor = Robolectric.buildActivity(iCloudTwofactorActivity.class, asked[0].intent).setup();
        ViewGroup boxes = twoFactor.get().findViewById(R.id.twofactor_input);
        for (int i = 0; i < 6; i++) {
            ((EditText) boxes.getChildAt(i)).setText(String.valueOf(icloud.deviceCode.charAt(i)));
        }
        twoFactor.get().findViewById(R.id.submit).performClick();
        assertTrue(twoFactor.get().isFinishing());
        shadowOf(login.get()).receiveResult(asked[0].intent, shadowOf(twoFactor.get()).getResultCode(),
                shadowOf(twoFactor.get()).getResultIntent());

        CloudKit.await(() -> user("iclouddrive") != null, 10000);
        CloudUser added = user("iclouddrive");
        assertEquals(icloud.email, added.getCloudUserInfo().getUserAccount());
        assertEquals(icloud.store.quota, added.getCloudUserInfo().getTotalSize());
        assertTrue(login.get().isFinishing());
    }
}
