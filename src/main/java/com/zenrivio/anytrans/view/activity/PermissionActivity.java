/*
 * Runs one system prompt chosen by the "permissionKind" extra and closes itself once the answer
 * comes back. "permissions" asks for the runtime permissions listed as a JSON string array in
 * "permissionRequire", "setDefaultSMSApp" and "resetDefaultSMSApp" move the default SMS role to
 * this app and back, and "secondary_sdcard" opens a folder picker. Before a switch, the current
 * default SMS package is saved in the MessagePermissionProcess singleton so the reset flow knows
 * what to restore, and the SMS flows set that singleton's finish flag when they end. Results
 * arrive in onActivityResult or onRequestPermissionsResult, which then call finish.
 */
package com.zenrivio.anytrans.view.activity;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.anytrans.model.message.MessagePermissionProcess;
import com.zenrivio.anytrans.permission.AppPermission;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class PermissionActivity extends BaseActivity {
    private static final String TAG=PermissionActivity.class.getName();
    private Context context;
    private String[] permissions;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_require_activity);
        this.context=this;
        Intent intent=getIntent();
        String kind = intent.getStringExtra("permissionKind");
        handlePermissionRequst(kind, intent);

    }

    /**
     * Any other kind, including null or empty, starts no prompt.
     */
    private void handlePermissionRequst(String kind, Intent intent) {
        if(TextUtils.isEmpty(kind))return;
        if(kind.equals("permissions")){
            permission(intent);
        }else if(kind.equals("setDefaultSMSApp")){
            setDefaultSMSApp();
        }else if(kind.equals("resetDefaultSMSApp")){
            resetSMSApp();
        }else if(kind.equals("secondary_sdcard")){
            // The tree URI picked here comes back under request code 1002 and is passed to
            // handlerSecondarySdcard.
            Intent intentNew=new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            startActivityForResult(intentNew, 1002);
        }
    }

    /**
     * The current default is stored only when nothing is stored yet, so a second call keeps the
     * first saved package instead of overwriting it with this app once it has become the default.
     */
    private void setDefaultSMSApp(){
        try {
            if (TextUtils.isEmpty(MessagePermissionProcess.getInstance().getDefaultSmsApp())) {
                String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this);
                MessagePermissionProcess.getInstance().setDefaultSmsApp(defaultSmsPackage);
            }
            // From Q the role is requested through RoleManager; if the SMS role does not exist on
            // the device there is nothing to ask, so the flow is marked finished at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                RoleManager roleManager = this.getSystemService(RoleManager.class);
                if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                    Intent intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS);
                    startActivityForResult(intent, REQUEST_ID_CHANGE_DEFAULT_SMS_APP_ANDROID_Q);
                } else {
                    MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
                    finish();
                }
            } else {
                // Before Q the change-default intent names this app's package; both branches
                // report under code 1000, which onActivityResult handles the same way.
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, "com.zenrivio.anytrans");
                startActivityForResult(intent, REQUEST_ID_CHANGE_DEFAULT_SMS_APP_ANDROID_Q);
            }
        } catch (Exception ex) {
            // A failure only closes the activity; the finish flag is not set on this path.
            LogMessagerUtil.logERROR(TAG, "set default sms ex:" + ex.getMessage());
            finish();
        }
    }
    public static final int REQUEST_ID_CHANGE_DEFAULT_SMS_APP_ANDROID_Q_OTHER = 1001;

    /**
     * Gives the default back to the stored package. From Q it only launches that app and closes;
     * before Q it asks the system to switch the default, reporting under the _OTHER code.
     */
    private void resetSMSApp(){
        try {

            // When setDefaultSMSApp saved nothing, the current default is taken and saved instead.
            String defaultSmsApp = MessagePermissionProcess.getInstance().getDefaultSmsApp();
            if (TextUtils.isEmpty(defaultSmsApp)) {
                defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(this);
                MessagePermissionProcess.getInstance().setDefaultSmsApp(defaultSmsApp);
            }
            //Open sms app
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Intent intent = getPackageManager().getLaunchIntentForPackage(defaultSmsApp);
                startActivity(intent);
                MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
                finish();
            } else {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, defaultSmsApp);
                startActivityForResult(intent, REQUEST_ID_CHANGE_DEFAULT_SMS_APP_ANDROID_Q_OTHER);
            }

        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "set default sms ex:" + ex.getMessage());
            finish();
        }

    }

    /**
     * Example: "permissionRequire" holding ["android.permission.READ_SMS"] becomes a one-element
     * array requested under code 222, while an empty extra, a JSON null or "[]" closes the
     * activity without asking.
     */
    private void permission(Intent intent) {
        String permissionJson = intent.getStringExtra("permissionRequire");
        if(TextUtils.isEmpty(permissionJson)){
            finish();
        }else {
            permissions= new Gson().fromJson(permissionJson,new TypeToken<String[]>(){}.getType());
            if(permissions==null||permissions.length==0){
                finish();
                return;
            }
            new AppPermission(context).requestNecessaryPermissions(this,permissions,222);
        }
    }

    /**
     * Closes whether the permissions were granted or denied; the outcome is not read here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }

    public static final int REQUEST_ID_CHANGE_DEFAULT_SMS_APP_ANDROID_Q = 1000;

    /**
     * Both SMS codes set the same finish flag whatever the result code, so a declined prompt still
     * ends the flow; every code, including unknown ones, closes the activity afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ID_CHANGE_DEFAULT_SMS_APP_ANDROID_Q:
               MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
                break;
            case REQUEST_ID_CHANGE_DEFAULT_SMS_APP_ANDROID_Q_OTHER:
                MessagePermissionProcess.getInstance().setSetSMSDefaultAppFinish(true);
                break;
            case 1002:
                handlerSecondarySdcard(resultCode, data);
                break;
        }
        finish();
    }

    /**
     * Only a confirmed pick is handled. A URI string containing "primary" is treated as the
     * phone's built-in storage and only logged; any other URI string is saved through RecordUtil.
     * A null data intent or URI throws inside the try and is logged.
     */
    private void handlerSecondarySdcard(int resultCode, Intent data){
        if (resultCode == RESULT_OK) {
            try {
                String result = data.getData().toString();
                if(!TextUtils.isEmpty(result)){
                    if(result.contains("primary")){
                        LogMessagerUtil.logERROR(TAG, "user seleted phone sdcard");
                    }else {
                        RecordUtil.getInstance().writeOrupdate(result, this);
                    }
                }
            }catch (Exception e){
                LogMessagerUtil.logERROR(TAG, "select secondary sdcard ex:" + e.getMessage());
            }
        }
    }
}
