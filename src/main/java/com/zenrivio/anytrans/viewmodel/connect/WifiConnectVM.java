/*
 * Starts the two ways of pairing over Wi-Fi: showing this device's QR code once a Wi-Fi check
 * passes, or scanning another device's code once camera permission is held. When the permission is
 * missing, it shows a tip, a denied dialog or a system request, depending on the Android version
 * and the rationale check.
 */
package com.zenrivio.anytrans.viewmodel.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.CallbackCode;
import com.zenrivio.anytrans.model.connection.CheckWiFi;
import com.zenrivio.anytrans.model.connection.QrScan;
import com.zenrivio.anytrans.permission.AppPermission;
import com.zenrivio.anytrans.view.connect.MyQrActivity;

public class WifiConnectVM {
    private Context context;
    private AppPermission appPermission;
    private QrScan qrScan;
    /**
     * Never reassigned in this class, so the result extra below is always false.
     */
    private Boolean isScan = false;
    private CheckWiFi checkWiFi;
    private Activity activity;

    public WifiConnectVM(Activity activity,
                         Context context) {
        this.context = context;
        this.activity = activity;
        checkWiFi = new CheckWiFi(context);
        qrScan = new QrScan(activity, context);
    }

    public void showQrcode() {
        // MyQrActivity opens only when the check callback reports true; a false result does
        // nothing here.
        checkWiFi.Check(obj -> {
            if (obj) {
                Intent intent = new Intent();
                intent.setClass(context, MyQrActivity.class);
                intent.putExtra("result", isScan);
                context.startActivity(intent);
            }
        });
    }

    public void scanConnecte() {
        // A fresh AppPermission is created on each call.
        appPermission = new AppPermission(context);
        if (appPermission.checkCurPermissionStatus(Manifest.permission.CAMERA)) {
            qrScan.scan();
        } else {
            // Below Android M a missing camera permission cannot be requested at run time, so only
            // a tip is shown. This check also guards requestPermissions, which needs API 23.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(context, R.string.low_camera_permission_notallowed_tips, Toast.LENGTH_LONG).show();
            } else {
                // When shouldShowRequestReason is false, a denied dialog is shown instead of the
                // system request. Otherwise the request goes out with CallbackCode.CAMERACODE, and
                // its outcome arrives in the activity's permission result callback.
                if (!appPermission.shouldShowRequestReason(activity, new String[]{Manifest.permission.CAMERA})) {
                    appPermission.showDeniedDialog(context, context.getString(R.string.hight_camera_never_mention_permission_tips));
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CallbackCode.CAMERACODE);
                }
            }
        }
    }
}
