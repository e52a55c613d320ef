/*
 * Turns a scanned QR code into an action on the given Activity. AnalyzeQR parses the raw text into
 * a ScanResult, and its category selects pairing with a phone group, joining a hotspot, opening a
 * download page or web page, showing dialogs, or starting ConnectingActivity. handle must run
 * first because it stores the Activity that every later step uses. Any exception in the chosen
 * branch is caught in the analyze callback and only logged.
 */
package com.zenrivio.anytrans.viewmodel.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.hostpot.HostPotManager;
import com.zenrivio.anytrans.model.connection.AnalyzeQR;
import com.zenrivio.anytrans.model.connection.ScanResult;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.connect.ConnectingActivity;
import com.zenrivio.anytrans.widget.SetDialogView;

public class HandleScanResult {
    private static final String TAG = HandleScanResult.class.getName();
    /**
     * Set on each handle call, so the dialogs and intents below use the most recent one.
     */
    private Activity activity;

    /**
     * 处理解析结果数据
     *
     * @param activity 上下文
     * @param content  二维码内容
     */
    public void handle(Activity activity, String content, boolean hasPermission) {
        this.activity = activity;
        AnalyzeQR analyzeQR = new AnalyzeQR();
        analyzeQR.anlayze(content, (result -> {
            LogMessagerUtil.logDebug(TAG, "scan qrcode success");
            try {
                LogMessagerUtil.debug(getClass(), "扫码内容解析完毕：" + result);
                // Parsing errors below, such as a phone payload missing its markers, end up in
                // this catch and are only logged.
                changeUiDependOnScanResult(result, hasPermission);
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "handle connecting process");
            }
        }));
    }

    private void changeUiDependOnScanResult(ScanResult scanResult, boolean hasPermission) {
        String category = scanResult.getCategory();
        if ("phone".equals(category)) {
            if (scanResult.getData().contains("groupId")) {
                int startIp = scanResult.getData().indexOf("ip=") + 3;
                String substringIp = scanResult.getData().substring(startIp, scanResult.getData().indexOf("&groupId"));
                int sartGroupId = scanResult.getData().indexOf("&groupId=") + 9;
                String substringGroup = scanResult.getData().substring(sartGroupId, scanResult.getData().indexOf("&s="));
                new CTransferPairModel().getGroupTask(substringIp, substringGroup);
            } else {
                // A phone code without groupId gets a compatibility hint instead of pairing.
                Toast.makeText(activity, activity.getString(R.string.app_compatibility_hints), Toast.LENGTH_LONG).show();
            }
        } else if ("hostpot".equals(category)) {//连接热点
            LogMessagerUtil.debug(this.getClass(), "扫码连接热点");
            HostPotManager.getInstance().checkQR(activity, scanResult.getData(), hasPermission);
        } else if ("open_apk_loadpage".equals(category)) {//打开下载页
            LogMessagerUtil.debug(this.getClass(), "扫码打开APK");
            WebViewUtil.open(activity, "http://app-download.example/");
        } else if ("old_client".equals(category)) {
            LogMessagerUtil.debug(this.getClass(), "扫码老客户端");
            new SetDialogView(activity).setDialog(activity, null, "", activity.getString(R.string.old_version), activity.getString(R.string.cancel), activity.getString(R.string.confirm));
        } else if ("open_web".equals(category)) {
            LogMessagerUtil.debug(this.getClass(), "扫码WEB");
            openWeb(scanResult);
        } else if ("show_content".equals(category)) {
            LogMessagerUtil.debug(this.getClass(), "扫码显示详细内容");
            showQrContent(scanResult);
        } else {
            // Any other category, including null, is treated as the platform to connect to.
            connect(category);
        }
    }

    /**
     * 打开网页
     */
    private void openWeb(ScanResult scanResult) {
        String url = scanResult.getData();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Only a share page of this app's server (FlyShareActivity's link) opens without asking.
        Uri uri = Uri.parse(url);
        // The port is compared as text: a configured "8080" matches a URL whose port is 8080,
        // while a URL with no port yields -1 and falls through to the dialog.
        if ("/shareindex".equals(uri.getPath()) && ServerConfig.getInstance().getPort().equals(String.valueOf(uri.getPort()))) {
            WebViewUtil.open(activity, url);
            return;
        }
        // Any other URL is opened only after the user confirms in a dialog that shows the full
        // address.
        new SetDialogView(activity).setDialog(activity, new SetDialogView.CallBack() {
                    @Override
                    public void cancel(View view) {
                    }

                    @Override
                    public void confirm(View view) {
                        WebViewUtil.open(activity, url);
                    }
                }, activity.getString(R.string.dialog_open_web_title), url, activity.getString(R.string.cancel),
                activity.getString(R.string.confirm));
    }

    /**
     * 显示二维码内容
     */
    private void showQrContent(ScanResult scanResult) {
        String content = scanResult.getData();
        // Both callbacks are empty, so the dialog only displays the scanned text.
        new SetDialogView(activity).setDialog(activity, new SetDialogView.CallBack() {
            @Override
            public void cancel(View view) {

            }

            @Override
            public void confirm(View view) {

            }
        }, activity.getString(R.string.dialog_qr_content_title), content, null, activity.getString(R.string.close));
    }

    private void connect(String category) {
        // The wifi check listener is stopped before the empty-category check, so it is stopped
        // even when no connection starts.
        HostPotManager.getInstance().stopCheckWifiListener();
        LogMessagerUtil.debug(getClass(), "正在去往连接：" + category);
        Intent intent = new Intent();
        intent.setClass(activity, ConnectingActivity.class);
        Message msg = new Message();
        msg.obj = "connecting";
        if (TextUtils.isEmpty(category)) {
            return;
        }
        // The category travels to ConnectingActivity as the "platform" extra.
        intent.putExtra("platform", category);
        activity.startActivity(intent);

    }

}
