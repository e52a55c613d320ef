package com.zenrivio.anytrans.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

/**
 * Shows the page named by the "URL" extra in a WebView, with the page title in the top bar and a
 * progress line while it loads. Links to other schemes (mailto:, market:...) go to the app that
 * handles them.
 */
public class WebViewActivity extends BaseActivity {
    private static final String TAG = WebViewActivity.class.getName();
    public static final String URL = "URL";

    protected WebView webView;
    protected TextView tvTitle;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ImageButton ibReturn = findViewById(R.id.ib_return);
        ibReturn.setOnClickListener(v -> finish());
        tvTitle = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.webview_progress);
        webView = findViewById(R.id.web_view);
        initWebView();
        String url = getStartUrl();
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    protected String getStartUrl() {
        return getIntent().getStringExtra(URL);
    }

    protected void onPageTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Returns true when the url is handled here and the WebView must not load it.
     */
    protected boolean handleUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
                || "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + e.getMessage());
        }
        return true;
    }

    protected void onPageFinished(String url) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewActivity.this.onPageFinished(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                onPageTitle(title);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
