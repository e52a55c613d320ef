package com.zenrivio.anytrans.view.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenrivio.anytrans.R;

/**
 * A guide or terms page: the "URL" extra is loaded and the "TITLE" extra stays in the top bar
 * whatever the page calls itself.
 */
public class GuideWebViewActivity extends WebViewActivity {
    public static final String TITLE = "TITLE";

    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getIntent().getStringExtra(TITLE);
        super.onCreate(savedInstanceState);
        tvTitle.setText(title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.guide_webview;
    }

    @Override
    protected void onPageTitle(String pageTitle) {
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText(pageTitle);
        }
    }
}
