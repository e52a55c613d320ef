package com.zenrivio.anytrans.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.StandIns;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.standin.account.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
    private AccountServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StandIns.account();
        app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance().removeLoginState(app);
    }

    private Activity open(String category) throws Exception {
        Intent intent = new Intent(app, LoginRegisterActivity.class);
        if (category != null) {
            intent.putExtra("category", category);
        }
        return AppStart.launch(LoginRegisterActivity.class, intent).get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void logInWithEmail() throws Exception {
        server.addAccount("ann@mail.example", "secret12", "Ann");
        Activity a = open(null);
        type(a, R.id.et_email, "ann@mail.example");
        type(a, R.id.et_psw, "secret12");
        a.findViewById(R.id.login).performClick();
        StandIns.await("login", () -> !TextUtils.isEmpty(LoginManager.getInstance().getToken()));

        assertEquals("Ann", LoginManager.getInstance().getNickname());
        assertEquals("ann@mail.example", SavePreference.getStr(app, "login_email"));
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.login_succeed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        server.addAccount("bob@mail.example", "secret12", "Bob");
        Activity a = open(null);
        type(a, R.id.et_email, "bob@mail.example");
        type(a, R.id.et_psw, "secret13");
        a.findViewById(R.id.login).performClick();
        StandIns.await("refusal", () -> app.getString(R.string.login_idorpass_incorrect).equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(TextUtils.isEmpty(LoginManager.getInstance().getToken()));
        assertFalse(a.isFinishing());
    }

    @Test
    public void registerLogsIn() throws Exception {
        Activity a = open("register");
        type(a, R.id.et_email, "carl@mail.example");
        type(a, R.id.et_psw, "pass1234");
        type(a, R.id.et_psw_ex, "pass1234");
        a.findViewById(R.id.register).performClick();
        StandIns.await("registration", () -> !TextUtils.isEmpty(LoginManager.getInstance().getToken()));

        AccountServer.Account made = server.account("carl@mail.example");
        assertNotNull(made);
        assertEquals(AccountServer.sha1("pass1234"), made.password);
        assertEquals("carl@mail.example", LoginManager.getInstance().getEmail());
    }

    @Test
    public void registerRefusesInvalidOrTakenEmail() throws Exception {
        Activity a = open("register");
        type(a, R.id.et_email, "dora-at-mail");
        type(a, R.id.et_psw, "pass1234");
        type(a, R.id.et_psw_ex, "pass1234");
        a.findViewById(R.id.register).performClick();
        assertEquals(app.getString(R.string.school_fail_email), ShadowToast.getTextOfLatestToast());
        assertNull(server.account("dora-at-mail"));

        server.addAccount("dora@mail.example", "other123", "Dora");
        type(a, R.id.et_email, "dora@mail.example");
        a.findViewById(R.id.register).performClick();
        StandIns.await("server refusal", () -> "The email has already been taken.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TextUtils.isEmpty(LoginManager.getInstance().getToken()));
        assertEquals(AccountServer.sha1("other123"), server.account("dora@mail.example").password);
    }
}
