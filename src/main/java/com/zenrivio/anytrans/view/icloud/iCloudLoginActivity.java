/*
 * Signs a user in to iCloud with email and password. The login button fills the shared Account and
 * calls CloudAuth2Manager.loginiCloud. On success the returned user is resolved through
 * CloudClientManager, stored with addOrUpdate and announced with an UpdateUserMessage event, and
 * then the screen closes. Error 409 opens iCloudTwofactorActivity for a result, and the
 * six-character code it returns is set on the same Account and sent through twofactoriCloud. A 204
 * from that call runs the same store, announce and finish steps. Other codes show toasts.
 */
package com.zenrivio.anytrans.view.icloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.UpdateUserMessage;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.widget.SecuritycodeDialog;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.Account;
import misavik.util.TextUtil;

public class iCloudLoginActivity extends BaseActivity {

    private EditText emailET;
    private EditText pwsET;
    private Button loginBtn;
    private TextView cancel;
    private SecuritycodeDialog securitycodeDialog;

    /**
     * The same Account serves the password step and the two-factor step, so the security-code
     * request carries the email and password entered earlier.
     */
    private Account account;
    private String securityCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icloudlogin_activiy);
        // initData must run first because the login click handler writes into account.
        initData();
        initView();
    }

    private void initData() {
        account = new Account();
    }

    private void initView() {
        emailET = findViewById(R.id.tv_email);
        pwsET = findViewById(R.id.et_psw);
        cancel = findViewById(R.id.cancel);
        cancel.setOnClickListener(v -> {
            iCloudLoginActivity.this.finish();
        });
        loginBtn = findViewById(R.id.login);
        loginBtn.setOnClickListener(v -> {
            String userName = emailET.getText().toString();
            String pwsString = pwsET.getText().toString();
            // An empty email or password makes the tap do nothing and shows no message.
            if (!TextUtil.isEmpty(userName) && !TextUtil.isEmpty(pwsString)) {
                account.setPassword(pwsString);
                account.setEmail(userName);

                CloudAuth2Manager.getInstance().loginiCloud(account, user -> {
                    // A null user ends the flow silently, and the screen stays open.
                    if (user == null) return;
                    CloudClientManager.getInstance().cloudUser(user, cloudUser -> {
                        if (cloudUser != null) {
                            CloudAuth2Manager.getInstance().addOrUpdate(cloudUser);
                            EventBusSendMsg.post(new UpdateUserMessage());
                            iCloudLoginActivity.this.finish();
                        }
                    });
                }, errorcode -> {
                    // Toasts and starting an activity need the main thread, so error handling is
                    // posted there whichever thread delivers the callback.
                    iCloudLoginActivity.this.runOnUiThread(() -> {
                        // Code 409 is handled as needing two-factor verification, 401 as a wrong
                        // id or password, and anything else as a generic failure.
                        if (errorcode == 409) {
                            startInputTwofactorActivity();
                        } else if (errorcode == 401) {
                            Toast.makeText(iCloudLoginActivity.this, R.string.login_idorpass_incorrect, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(iCloudLoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                        }
                    });
                });
            }
        });
    }

    private void startInputTwofactorActivity() {
        // Request code 1000 is what onActivityResult matches to pick up the entered code.
        startActivityForResult(new Intent(this, iCloudTwofactorActivity.class), 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked. Any returned intent moves on to the two-factor step,
        // while a back press returns no intent and stops here.
        if (requestCode == 1000) {
            if (data != null) {
                String twoFacCode = data.getStringExtra("twofactor_code");
                twofactorLogin(twoFacCode);
            }
        }
    }

    private void loginSecuritycode() {
        // With no stored code, no verification request is sent.
        if (TextUtil.isEmpty(securityCode)) {
            return;
        }
        account.setSecurityCode(securityCode);
        CloudAuth2Manager.getInstance().twofactoriCloud(account, errorcode -> {
            // 204 counts as success. LoginSuccess builds the user from the same account, which
            // then goes through the same resolve, store, announce and finish steps as the password
            // path.
            if (errorcode == 204) {
                //succes
                CloudUserAuth user = CloudAuth2Manager.getInstance().LoginSuccess(account);

                CloudClientManager.getInstance().cloudUser(user, cloudUser -> {
                    if (cloudUser != null) {
                        CloudAuth2Manager.getInstance().addOrUpdate(cloudUser);
                        EventBusSendMsg.post(new UpdateUserMessage());
                        iCloudLoginActivity.this.finish();
                    }
                });
            } else if (errorcode == 400) {
                // 400 is shown as a wrong security code; any other code as a generic login
                // failure.
                Toast.makeText(iCloudLoginActivity.this, R.string.securitycode_incorrect, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(iCloudLoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void twofactorLogin(String code) {
        // Length is checked before trimming, so " 123456" has length 7 and is dropped even though
        // it holds six digits.
        if (TextUtil.isEmpty(code) || code.length() != 6) return;
        securityCode = code.trim();
        loginSecuritycode();
    }


    /**
     * Offers dialog-based entry of the code, applying the same six-character rule as
     * twofactorLogin before calling loginSecuritycode.
     */
    private void showInputSecuritycodeDialog() {
        securitycodeDialog = new SecuritycodeDialog(iCloudLoginActivity.this);
        securitycodeDialog.setDialog(iCloudLoginActivity.this, new SecuritycodeDialog.CallBack() {
            @Override
            public void confirm(String str) {
                if (TextUtil.isEmpty(str) || str.length() != 6) return;
                securityCode = str.trim();
                loginSecuritycode();
            }

            @Override
            public void cancel(View view) {

            }
        }, getString(R.string.twofactor_title), getString(R.string.cancel), getString(R.string.confirm));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
