package com.zenrivio.anytrans.view.activity;

import android.net.Uri;
import android.os.Bundle;

import com.zenrivio.anytrans.R;

import net.openid.appauth.AuthorizationManagementActivity;

/**
 * Shows a cloud's sign-in page for AppAuth (started by CompatibleAuthorizationService with the
 * authorization request as data). A redirect to an app-scheme redirect_uri is handed back to
 * AuthorizationManagementActivity, as RedirectUriReceiverActivity does. A redirect to the app's
 * local http server is let through, since that server exchanges the code itself, and the page
 * closes once it has loaded. Leaving the page any other way reports a cancelled sign-in.
 */
public class CloudWebViewActivity extends WebViewActivity {

    private String redirectUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri request = getIntent().getData();
        if (request != null) {
            redirectUri = request.getQueryParameter("redirect_uri");
        }
        super.onCreate(savedInstanceState);
        tvTitle.setText(R.string.cloud_auth_title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_webview;
    }

    @Override
    protected String getStartUrl() {
        Uri request = getIntent().getData();
        return request == null ? null : request.toString();
    }

    @Override
    protected void onPageTitle(String title) {
    }

    @Override
    protected boolean handleUrl(String url) {
        if (isRedirect(url)) {
            String scheme = Uri.parse(url).getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;
            }
            startActivity(AuthorizationManagementActivity.createResponseHandlingIntent(this, Uri.parse(url)));
            finish();
            return true;
        }
        return super.handleUrl(url);
    }

    @Override
    protected void onPageFinished(String url) {
        if (isRedirect(url)) {
            finish();
        }
    }

    private boolean isRedirect(String url) {
        return redirectUri != null && url != null && url.startsWith(redirectUri);
    }
}
