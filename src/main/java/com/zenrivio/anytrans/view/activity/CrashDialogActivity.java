/*
 * Shows a non-cancelable dialog at 70% of the screen width with two choices. Choosing contact
 * replaces the activity's content with a web page loaded from the support address string resource,
 * then dismisses the dialog. Choosing close finishes the activity and ends the whole process.
 */
package com.zenrivio.anytrans.view.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenrivio.anytrans.R;

public class CrashDialogActivity extends BaseActivity {
    private TextView tv_contact;
    private TextView tv_close;
    private WebView webview;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlertDialog.Builder builder;
        final AlertDialog dialog;
        builder = new AlertDialog.Builder(this);
        // This layout is the activity's own content behind the dialog; showWebView later swaps it
        // for the web page.
        setContentView(R.layout.explore_fragment);

        final View view = LayoutInflater.from(this).inflate(R.layout.crashdialog_activity, null);
        builder.setView(view);
        // show() creates and displays the dialog and returns it, so the window attributes changed
        // below apply to the dialog already on screen.
        dialog = builder.show();
        Window window = dialog.getWindow();
        Display d = this.getWindowManager().getDefaultDisplay();  // 获取屏幕宽、高度
        WindowManager.LayoutParams p = window.getAttributes();  // 获取对话框当前的参数值
        // For example, a 1080-pixel-wide display gives a dialog 756 pixels wide.
        p.width = (int) (d.getWidth() * 0.7);   // 宽度设置为屏幕的0.7
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(p);     //设置生效
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The back key cannot dismiss the dialog, so the user must tap one of the two text views.
        dialog.setCancelable(false);
        tv_contact = view.findViewById(R.id.contactus_id);
        tv_contact.setTextColor(Color.parseColor("#099EFA"));
        tv_close = view.findViewById(R.id.close_id);
        tv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_contact.setTextColor(Color.parseColor("#099EFA"));
                // The web view becomes the activity content before the dialog goes, so the
                // activity stays open showing the page.
                showWebView();
                dialog.dismiss();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv_close.setTextColor(Color.parseColor("#FF4EB2FF"));
                // Finishing alone would leave the process running, so the process is killed and
                // the VM exited right after.
                CrashDialogActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });
    }

    /**
     * JavaScript is enabled for the page, and the web view replaces whatever content the activity
     * had.
     */
    private void showWebView() {
        webview = new WebView(this);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(getString(R.string.str_crash_support_address));
        setContentView(webview);
    }

}
