/*
 * Shows a full-screen, bottom-anchored dialog that asks the user to log in before continuing. It
 * offers account login, registration, Google and Facebook sign-in, and a Twitter button that only
 * shows a toast. The constructor inflates the layout first, then sizes the window and wires the
 * close area, then creates the third-party login helpers and finds the views, and finally attaches
 * the click handlers. Each login choice writes scene "intercept" into the shared
 * TrackLoginRegisterProcess.trackMap, starts its flow and dismisses the dialog. Closing instead
 * sends a loginregister_skip event tagged by the host screen.
 */
package com.zenrivio.anytrans.view.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.cloud.CloudFragment;
import com.zenrivio.anytrans.view.thirdpartylogin.FacebookLogin;
import com.zenrivio.anytrans.view.thirdpartylogin.GoogleLogin;
import com.zenrivio.anytrans.view.transfer.PhoneTransferFragment;

public class LoginDialog extends Dialog {

    private ImageView google;
    private ImageView twitter;
    private ImageView facebook;
    private TextView accountLogin;
    private TextView register;
    /**
     * The host screen. initView and the close handler cast it to Activity, so the dialog must be
     * built with an Activity context or construction fails with a ClassCastException.
     */
    private Context context;
    private FacebookLogin faceBookLogin;
    private GoogleLogin googleLogin;

    public LoginDialog(Context context) {
        super(context, R.style.DialogStyle);
        // Content is set before initDialog and initView because both look up views with
        // findViewById, which finds nothing before the layout is inflated.
        setContentView(R.layout.login_dialog);
        this.context = context;
        initDialog();
        initView();
        setListener();
    }

    /**
     * Returns the helper created during construction, so it is not null once the dialog exists.
     */
    public FacebookLogin getFaceBookLogin() {
        return faceBookLogin;
    }

    public GoogleLogin getGoogleLogin() {
        return googleLogin;
    }

    private void initView() {
        faceBookLogin = new FacebookLogin((Activity) context);
        googleLogin = new GoogleLogin((Activity) context);
        accountLogin = findViewById(R.id.account_login);
        register = findViewById(R.id.register);
        google = findViewById(R.id.google);
        twitter = findViewById(R.id.twitter);
        facebook = findViewById(R.id.facebook);
    }

    private void initDialog() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width and height of MATCH_PARENT, with bottom gravity and zero decor padding, make the
        // dialog cover the whole window edge to edge; the changed attributes only take effect once
        // written back with setAttributes.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(attributes);
        findViewById(R.id.bg_close).setOnClickListener(view -> {
            // getLocalClassName gives the activity's class name relative to the app package, which
            // is the form the cases below match. A host that is not listed sends no event but is
            // still dismissed.
            String localClassName = ((Activity) context).getLocalClassName();
            switch (localClassName) {
                case "view.backup.FindNewPhotoActivity":
                    FirebaseClient.send("loginregister_skip", new String[]{"scene", "from_page"}, new String[]{"intercept", "backUp"});
                    break;
                case "view.settings.SelectBackUpCloudActivity":
                    FirebaseClient.send("loginregister_skip", new String[]{"scene", "from_page"}, new String[]{"intercept", "backUp"});
                    break;
                case "view.activity.MainActivity":
                    // On MainActivity the reported page depends on the fragment shown:
                    // CloudFragment reports addDrive, PhoneTransferFragment reports historyDetail,
                    // and any other fragment reports nothing.
                    if (((MainActivity) context).getFragment() instanceof CloudFragment){
                        FirebaseClient.send("loginregister_skip", new String[]{"scene", "from_page"}, new String[]{"intercept", "addDrive"});
                    } else if (((MainActivity) context).getFragment() instanceof PhoneTransferFragment){
                        FirebaseClient.send("loginregister_skip", new String[]{"scene", "from_page"}, new String[]{"intercept", "historyDetail"});
                    }
                    break;
                case "view.cloud.SelectCloudActivity":
                    FirebaseClient.send("loginregister_skip", new String[]{"scene", "from_page"}, new String[]{"intercept", "addDrive"});
                    break;
            }
            dismiss();
        });
    }

    private void setListener() {
        accountLogin.setOnClickListener(view -> {
            // Each login route tags the shared tracking map with scene intercept before leaving,
            // so whatever reads that map sees the flow as started from this dialog.
            TrackLoginRegisterProcess.trackMap.put("scene", "intercept");
            Intent intent = new Intent();
            intent.setClass(context, LoginRegisterActivity.class);
            context.startActivity(intent);
            dismiss();
        });
        register.setOnClickListener(view -> {
            TrackLoginRegisterProcess.trackMap.put("scene", "intercept");
            Intent intent = new Intent();
            intent.setClass(context, LoginRegisterActivity.class);
            // A category extra of register makes LoginRegisterActivity open on its registration
            // view instead of login.
            intent.putExtra("category", "register");
            context.startActivity(intent);
            dismiss();
        });
        google.setOnClickListener(view -> {
            TrackLoginRegisterProcess.trackMap.put("scene", "intercept");
            googleLogin.signIn();
            dismiss();
        });
        facebook.setOnClickListener(view -> {
            TrackLoginRegisterProcess.trackMap.put("scene", "intercept");
            faceBookLogin.login();
            dismiss();
        });
        twitter.setOnClickListener(view -> {
            // Twitter login is not offered here: the toast is shown and the dialog stays open.
            Toast.makeText(context, R.string.pasuse_cant_use, Toast.LENGTH_SHORT).show();
        });
    }
}
