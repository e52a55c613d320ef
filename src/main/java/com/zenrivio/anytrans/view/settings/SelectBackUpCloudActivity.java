/*
 * Lets the user pick which signed-in cloud account receives backups, or add a new one, and returns
 * the pick to the caller. The list arrives as JSON in the "select_cloud_users" extra. Tapping a
 * row serializes that row view's tag back as "select_cloud_user" and finishes with result code
 * SettingsActivity.SELECT_BACKUP_CLOUD. Adding a provider goes through CloudAuth2Manager
 * authorization. The redirect result (a request code above 10000) or a posted CloudToken event is
 * then turned into a CloudUser by CloudClientManager, stored, broadcast as UpdateUserMessage and
 * shown in a rebuilt list.
 */
package com.zenrivio.anytrans.view.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.SelectBackUpCloudAdapter;
import com.zenrivio.anytrans.backup.BackupManager;
import com.zenrivio.anytrans.backup.SelectCloudUser;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.UpdateUserMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.cloud.AddDrive;
import com.zenrivio.anytrans.googlefirebase.cloud.TrackCloudAdd;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.anim.LoadingDataAnim;
import com.zenrivio.anytrans.view.cloud.CloudAddActivity;
import com.zenrivio.anytrans.view.login.LoginDialog;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.protocol.response.cloud.CloudToken;

import net.openid.appauth.AuthorizationException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

public class SelectBackUpCloudActivity extends BaseActivity {

    private ListView cloudListView;
    /**
     * Set only when the add row is tapped while logged out; onActivityResult forwards Google and
     * Facebook sign-in results through it, so those results are not forwarded while it is null.
     */
    private LoginDialog loginDialog;
    private View addCloudView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_backup_cloud);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        cloudListView = (ListView) findViewById(R.id.cloud_list_view);
        // The first adapter is built from the caller's JSON list; updateUI later replaces it with
        // a list read from BackupManager rather than from this extra.
        cloudListView.setAdapter(new SelectBackUpCloudAdapter(this, FastTransJson.fromToListJson(getIntent().getStringExtra("select_cloud_users"),SelectCloudUser.class)));

        addCloudView = View.inflate(this,R.layout.view_add_cloud_user,null);
        addCloudView.setOnClickListener(v->{
            // The tracking scene is recorded before the login check, so it is set on both the
            // add-cloud path and the login path.
            TrackCloudAdd.trackMap.put("scene", AddDrive.setting.toString());
            if (LoginManager.getInstance().isLoginState()) {
                Intent intent = new Intent(this, CloudAddActivity.class);
                startActivityForResult(intent, CloudAddActivity.rc_selectcloud);
            } else {
                FirebaseClient.send("loginregister_interept", "scene", "backUp");
                loginDialog = new LoginDialog(this);
                loginDialog.show();
            }
        });
        // Attached as a list footer, so the add row sits below all cloud rows.
        cloudListView.addFooterView(addCloudView);
        cloudListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            intent.putExtra("select_cloud_user", FastTransJson.toJson(view.getTag()));
            // The custom result code, not RESULT_OK, is what SettingsActivity.onActivityResult
            // tests, so both screens must agree on SELECT_BACKUP_CLOUD.
            setResult(SettingsActivity.SELECT_BACKUP_CLOUD, intent);
            finish();
        });
        // Needed for onEvent to receive CloudToken posts; it is balanced by the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            // Request 16 carries a Google sign-in result. It is forwarded only when the login
            // dialog was opened here, and a failure while reading it shows a failed login.
            case 16:
                try {
                    GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (loginDialog != null) {
                        loginDialog.getGoogleLogin().relGoogleLogin(signInResult);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
                }
                break;
            // A provider chosen in CloudAddActivity starts its authorization flow through
            // cloudSelectResult.
            case CloudAddActivity.rc_selectcloud:
                cloudSelectResult(data);
                break;
            default:
                // Every other request code, including the OAuth codes above 10000 handled below,
                // is also offered to the Facebook callback manager while a login dialog exists.
                if (loginDialog != null) {
                    loginDialog.getFaceBookLogin().getCallbackManager().onActivityResult(requestCode, resultCode, data);
                }
        }
        //Third-party cloud: add user
        if (requestCode > 10000 && data != null) {
            cloudAuth2Result(requestCode, data);
        }
    }

    private void cloudSelectResult(Intent intent) {
        // Without result data there is no cloud tag, so no authorization starts.
        if (intent == null) return;
        String cloudTag = intent.getStringExtra("cloudTag");
        CloudAuth2Manager.getInstance().auth(cloudTag, SelectBackUpCloudActivity.this);
    }

    /**
     * An authorization error is only logged. Otherwise the loading animation starts and the code
     * is exchanged for a token. A null token is tracked as an error and stops the animation.
     */
    private void cloudAuth2Result(int requestCode,Intent data) {
        AuthorizationException ex = AuthorizationException.fromIntent(data);
        if (ex != null) {
            LogMessagerUtil.error(getClass(), "login error:" + ex.getMessage());
        } else {
            // The animation is shown before the asynchronous exchange, and each outcome stops it:
            // here on a null token, otherwise in loginFinished.
            new LoadingDataAnim().show(this);
            CloudAuth2Manager.getInstance().exchangeAuthorizationCode(this,requestCode,data, token->{
                if (token == null) {
                    TrackCloudAdd.trackError();
                    new LoadingDataAnim().stop(this);
                } else {
                    CloudClientManager.getInstance().cloudUser(token,this::loginFinished);
                }
            });
        }
    }

    /**
     * The loading animation stops on success and on failure. A stored user triggers UpdateUserMessage, and
     * the settings screen reloads its list on that message.
     */
    private void loginFinished(CloudUser cloudUser){
        if (cloudUser == null) {
            //login Failed
            TrackCloudAdd.trackError();
            new LoadingDataAnim().stop(this);
        } else {
            CloudAuth2Manager.getInstance().addOrUpdate(cloudUser);
            EventBusSendMsg.post(new UpdateUserMessage());
            new LoadingDataAnim().stop(this);
            updateUI();
        }
    }

    private void updateUI() {
        // Rebuilding from BackupManager is what makes a newly stored user appear in the list.
        cloudListView.setAdapter(new SelectBackUpCloudAdapter(this, BackupManager.getInstance().getSortAndSelectCloud(this)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudToken token) {
        new LoadingDataAnim().show(this);
        // A token delivered by event carries no refresh token, so an empty one is set. After that
        // it follows the same path as the code exchange and ends in loginFinished.
        CloudUserAuth auth = new CloudUserAuth();
        auth.setAccessToken(token.getAccess_token());
        auth.setRefershToken("");
        auth.setCloudTag(token.getCloudTag());
        CloudClientManager.getInstance().cloudUser(auth,this::loginFinished);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
