package com.zenrivio.anytrans.view.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.StandIns;
import com.zenrivio.anytrans.widget.DrawerLayoutContent;
import com.zenrivio.standin.account.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private AccountServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StandIns.account();
        app = RuntimeEnvironment.getApplication();
        LoginManager.getInstance().removeLoginState(app);
    }

    private static <T extends Activity> T open(Class<T> cls, String key, String value) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return AppStart.launch(cls, intent).get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordSendsTheMail() throws Exception {
        server.addAccount("fay@mail.example", "secret12", "Fay");
        Activity a = open(ForgetPasswordActivity.class, null, null);
        type(a, R.id.et_email, "nobody@mail.example");
        a.findViewById(R.id.send_email).performClick();
        StandIns.await("refusal", () -> app.getString(R.string.sended_email_fail).equals(ShadowToast.getTextOfLatestToast()));

        type(a, R.id.et_email, "fay@mail.example");
        a.findViewById(R.id.send_email).performClick();
        StandIns.await("mail", () -> server.mails.contains("password fay@mail.example"));
        StandIns.await("toast", () -> app.getString(R.string.sended_email).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void verifyEmailFromTheDrawer() throws Exception {
        AccountTestSupport.signedIn(server, "gil@mail.example", "secret12", "Gil");
        Activity a = open(PersonalInforActivity.class, null, null);
        DrawerLayoutContent drawer = new DrawerLayoutContent(a);
        drawer.findViewById(R.id.tv_title3).performClick();
        StandIns.await("activation mail", () -> server.mails.contains("active gil@mail.example"));
    }

    @Test
    public void changeNickname() throws Exception {
        AccountServer.Account acc = AccountTestSupport.signedIn(server, "hal@mail.example", "secret12", "Hal");
        Activity a = open(ModifyNickNameActivity.class, "nickname", "Hal");
        type(a, R.id.nick_name, "Hally");
        a.findViewById(R.id.done).performClick();
        StandIns.await("nickname on server", () -> "Hally".equals(acc.nickname));
        StandIns.await("screen closes", a::isFinishing);
        assertEquals("Hally", LoginManager.getInstance().getNickname());
    }

    @Test
    public void changeCountry() throws Exception {
        AccountServer.Account acc = AccountTestSupport.signedIn(server, "ida@mail.example", "secret12", "Ida");
        Activity a = open(ModifyCountryActivity.class, "country", null);
        RecyclerView list = a.findViewById(R.id.country_list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(2);
        assertNotNull(row);
        String picked = ((TextView) row.itemView.findViewById(R.id.country)).getText().toString();
        row.itemView.performClick();
        StandIns.await("country on server", () -> picked.equals(acc.country));
        StandIns.await("app state", () -> picked.equals(LoginManager.getInstance().getCountry()));
    }

    @Test
    public void changeEmail() throws Exception {
        AccountServer.Account acc = AccountTestSupport.signedIn(server, "jon@mail.example", "secret12", "Jon");
        Activity a = open(ModifyEmailActivity.class, null, null);
        type(a, R.id.email, "jon.new@mail.example");
        a.findViewById(R.id.done).performClick();
        StandIns.await("e-mail on server", () -> "jon.new@mail.example".equals(acc.email));
        assertTrue(server.mails.contains("active jon.new@mail.example"));
        StandIns.await("screen closes", a::isFinishing);
    }

    @Test
    public void changePasswordNeedsTheOldOneThenLogsOut() throws Exception {
        AccountServer.Account acc = AccountTestSupport.signedIn(server, "kim@mail.example", "secret12", "Kim");
        Activity a = open(ModifyPasswordActivity.class, null, null);
        type(a, R.id.old_psw, "secret99");
        type(a, R.id.new_psw1, "newpass34");
        type(a, R.id.new_psw2, "newpass34");
        a.findViewById(R.id.done).performClick();
        StandIns.await("refusal", () -> app.getString(R.string.old_psw_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(AccountServer.sha1("secret12"), acc.password);

        type(a, R.id.old_psw, "secret12");
        a.findViewById(R.id.done).performClick();
        StandIns.await("password on server", () -> AccountServer.sha1("newpass34").equals(acc.password));
        StandIns.await("logged out", () -> TextUtils.isEmpty(LoginManager.getInstance().getToken()));
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void setPasswordOnAnAccountWithoutOne() throws Exception {
        AccountServer.Account acc = AccountTestSupport.signedIn(server, "lea@mail.example", null, "Lea");
        assertFalse(LoginManager.getInstance().isPasswordLogin());
        Activity a = open(SetPasswordActivity.class, null, null);
        type(a, R.id.new_psw1, "first123");
        type(a, R.id.new_psw2, "first123");
        a.findViewById(R.id.done).performClick();
        StandIns.await("password on server", () -> AccountServer.sha1("first123").equals(acc.password));
        StandIns.await("logged out", () -> TextUtils.isEmpty(LoginManager.getInstance().getToken()));
    }

    @Test
    public void changeAvatarPickCropUpload() throws Exception {
        AccountServer.Account acc = AccountTestSupport.signedIn(server, "max@mail.example", "secret12", "Max");
        Activity a = open(PersonalInforActivity.class, null, null);
        ShadowActivity shadow = Shadows.shadowOf(a);
        a.findViewById(R.id.head).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra("output");
        byte[] image = new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        java.io.File cropped = new java.io.File(output.getPath());
        cropped.getParentFile().mkdirs();
        java.nio.file.Files.write(cropped.toPath(), image);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        StandIns.await("avatar on profile", () -> acc.avatar != null);
        assertTrue(acc.avatar.endsWith("/" + cropped.getName()));
        assertArrayEquals(image, acc.avatars.get(cropped.getName()));
        assertEquals(acc.avatar, LoginManager.getInstance().getAvatar());
    }
}
