package com.zenrivio.anytrans.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.FacebookActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.StandIns;
import com.zenrivio.anytrans.view.settings.SettingsActivity;
import com.zenrivio.standin.account.AccountServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Google sign-in, binding, unbinding and log-out. Google's sign-in screen is played by the test:
 * it answers the SDK's sign-in intent with the result intent Google would return (the signed-in
 * account with an ID token that the account stand-in accepts).
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAccountTest {
    private AccountServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StandIns.account();
        app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance().removeLoginState(app);
    }

    /** Answers the Google sign-in the activity started with the account Google would hand back. */
    private void answerGoogle(Activity a, String googleId, String email, String name) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("Google sign-in started", started);
        assertEquals(16, started.requestCode);
        JSONObject json = new JSONObject()
                .put("id", googleId)
                .put("tokenId", server.identityToken("google", googleId, email, name))
                .put("email", email)
                .put("displayName", name)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new org.json.JSONArray().put("email").put("profile"))
                .put("obfuscatedIdentifier", "o" + googleId);
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(json.toString()));
        shadow.receiveResult(started.intent, Activity.RESULT_OK, result);
    }

    /**
     * Plays Facebook's part in the sign-in the activity started: the SDK's own login screen
     * (FacebookActivity) opens Facebook's login page, which ends, as Facebook's does, by
     * redirecting to the SDK's redirect address with the user's access token; the screen's result
     * goes back to the activity. The profile that the SDK asks Graph for afterwards is the one
     * Graph would answer, put where the SDK looks before asking.
     */
    private void answerFacebook(Activity a, String facebookId, String email, String name) throws Exception {
        ShadowActivity shadow = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull("Facebook sign-in started", started);
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        String token = server.identityToken("facebook", facebookId, email, name);
        Method cache = Class.forName("com.facebook.internal.ProfileInformationCache")
                .getMethod("putProfileInformation", String.class, JSONObject.class);
        cache.setAccessible(true);
        cache.invoke(null, token, new JSONObject().put("id", facebookId).put("name", name).put("first_name", name));

        ActivityController<FacebookActivity> screen = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // INTERNET is a normal permission, granted at install
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // started for a result, so Android tells the screen who called it
        Shadows.shadowOf(screen.get()).setCallingActivity(a.getComponentName());
        screen.setup();
        ShadowLooper.idleMainLooper();
        WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        String signed = "signature." + Base64.encodeToString(new JSONObject().put("user_id", facebookId).toString()
                .getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success#access_token=" + token
                + "&expires_in=5183999&granted_scopes=public_profile%2Cemail&denied_scopes=&signed_request=" + signed);
        ShadowLooper.idleMainLooper();
        assertTrue("Facebook's screen closed", screen.get().isFinishing());
        ShadowActivity facebook = Shadows.shadowOf(screen.get());
        shadow.receiveResult(started.intent, facebook.getResultCode(), facebook.getResultIntent());
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void logInWithFacebook() throws Exception {
        AccountServer.Account acc = server.addAccount("uma@mail.example", "secret12", "Uma");
        acc.oauths.put("facebook", "fb-uma");
        Activity a = AppStart.launch(LoginRegisterActivity.class, new Intent(app, LoginRegisterActivity.class)).get();
        a.findViewById(R.id.facebook).performClick();
        answerFacebook(a, "fb-uma", "uma@fb.example", "Uma F");
        StandIns.await("login", () -> !TextUtils.isEmpty(LoginManager.getInstance().getToken()));
        assertEquals("uma@mail.example", LoginManager.getInstance().getEmail());
    }

    @Test
    public void bindFacebookFromTheProfile() throws Exception {
        AccountServer.Account acc = AccountTestSupport.signedIn(server, "vic@mail.example", "secret12", "Vic");
        Activity profile = AppStart.launch(PersonalInforActivity.class, new Intent(app, PersonalInforActivity.class)).get();
        profile.findViewById(R.id.facebook).performClick();
        answerFacebook(profile, "fb-vic", "vic@fb.example", "Vic F");
        StandIns.await("bound on server", () -> "fb-vic".equals(acc.oauths.get("facebook")));
        StandIns.await("bound in app", () -> ((TextView) profile.findViewById(R.id.facebook)).isSelected());
        assertEquals(acc.email, LoginManager.getInstance().getEmail());
    }

    @Test
    public void logInWithGoogle() throws Exception {
        AccountServer.Account acc = server.addAccount("mia@mail.example", "secret12", "Mia");
        acc.oauths.put("google", "g-mia");
        Activity a = AppStart.launch(LoginRegisterActivity.class, new Intent(app, LoginRegisterActivity.class)).get();
        a.findViewById(R.id.google).performClick();
        answerGoogle(a, "g-mia", "mia@gmail.example", "Mia G");
        StandIns.await("login", () -> !TextUtils.isEmpty(LoginManager.getInstance().getToken()));
        assertEquals("mia@mail.example", LoginManager.getInstance().getEmail());
    }

    @Test
    public void newGoogleUserCreatesAnAccountOnTheBindingScreen() throws Exception {
        Activity a = AppStart.launch(LoginRegisterActivity.class, new Intent(app, LoginRegisterActivity.class)).get();
        a.findViewById(R.id.google).performClick();
        answerGoogle(a, "g-ned", "ned@gmail.example", "Ned");
        Intent[] next = new Intent[1];
        // the sign-in screen that answerGoogle answered stands first among the started screens
        StandIns.await("binding screen", () -> {
            Intent started;
            while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (!started.getComponent().getClassName().startsWith("com.google.android.gms")) {
                    next[0] = started;
                    return true;
                }
            }
            return false;
        });
        assertEquals(BindingAccountActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("ned@gmail.example", next[0].getStringExtra("email"));
        assertNull(server.account("ned@gmail.example"));

        Activity binding = AppStart.launch(BindingAccountActivity.class, next[0]).get();
        binding.findViewById(R.id.pass).performClick();
        StandIns.await("account made", () -> server.account("ned@gmail.example") != null);
        assertEquals("g-ned", server.account("ned@gmail.example").oauths.get("google"));
        StandIns.await("logged in", () -> !TextUtils.isEmpty(LoginManager.getInstance().getToken()));
    }

    @Test
    public void bindGoogleFromTheProfileThenUnbind() throws Exception {
        AccountServer.Account acc = AccountTestSupport.signedIn(server, "ola@mail.example", "secret12", "Ola");
        Activity profile = AppStart.launch(PersonalInforActivity.class, new Intent(app, PersonalInforActivity.class)).get();
        profile.findViewById(R.id.google).performClick();
        answerGoogle(profile, "g-ola", "ola@gmail.example", "Ola G");
        StandIns.await("bound on server", () -> "g-ola".equals(acc.oauths.get("google")));
        StandIns.await("bound in app", () -> LoginManager.getInstance().getOauths() != null
                && !LoginManager.getInstance().getOauths().isEmpty());

        Intent unbind = new Intent(app, DeBindingAccountActivity.class).putExtra("category", "google").putExtra("title", "Google");
        Activity screen = AppStart.launch(DeBindingAccountActivity.class, unbind).get();
        screen.findViewById(R.id.debinding_bg).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        StandIns.await("unbound on server", () -> !acc.oauths.containsKey("google"));
        StandIns.await("unbound in app", screen::isFinishing);
        assertTrue(LoginManager.getInstance().getOauths().isEmpty());
    }

    @Test
    public void logOutFromSettings() throws Exception {
        AccountTestSupport.signedIn(server, "pia@mail.example", "secret12", "Pia");
        Activity settings = AppStart.launch(SettingsActivity.class, new Intent(app, SettingsActivity.class)).get();
        settings.findViewById(R.id.exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(LoginManager.getInstance().isLoginState());
        assertTrue(TextUtils.isEmpty(LoginManager.getInstance().getToken()));
        assertTrue(settings.isFinishing());
    }
}
