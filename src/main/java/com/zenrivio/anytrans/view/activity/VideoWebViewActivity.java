package com.zenrivio.anytrans.view.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.zenrivio.anytrans.R;

/**
 * Streams the video at the intent's data URL in a WebView page with the browser's own player;
 * nothing is saved locally.
 */
public class VideoWebViewActivity extends BaseActivity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_webview);
        ImageButton ibReturn = findViewById(R.id.ib_return);
        ibReturn.setOnClickListener(v -> finish());
        webView = findViewById(R.id.web_view);
        Uri data = getIntent().getData();
        if (data == null) {
            finish();
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"margin:0;background:#000;\">"
                + "<video src=\"" + TextUtils.htmlEncode(data.toString()) + "\" controls autoplay playsinline"
                + " style=\"width:100%;height:100%;\"></video></body></html>";
        webView.loadDataWithBaseURL(data.toString(), html, "text/html", "UTF-8", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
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
