/*
 * Opens the app's in-app web view screens. open sends only a URL to WebViewActivity.
 * openGuideView, downPcAnyTrans and lookTermsAndPrivacy run identical code that sends a URL and a
 * title to GuideWebViewActivity. Values travel as Bundle extras under the keys "URL" and "TITLE",
 * so the receiving activities must read those exact keys. Any failure to start the activity is
 * logged, not rethrown.
 */
package com.zenrivio.anytrans.cmodel.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.GuideWebViewActivity;
import com.zenrivio.anytrans.view.activity.WebViewActivity;

/**
 *
 *
 * 网页工具类
 */
public class WebViewUtil {
    private static final String TAG = WebViewUtil.class.getName();

    /**
     * 打开URL
     *
     * @param url
     */
    public static void open(Context context, String url) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtras(bundle);
            // Any exception from building or starting the intent is caught below, so the caller
            // gets no sign that the page failed to open.
            context.startActivity(intent);

        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + e.getMessage());
        }
    }

    /**
     * The title is stored as given, including null; no default title is supplied here.
     */
    public static void openGuideView(Context context, String url, String title){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", title);
            Intent intent = new Intent(context, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);

        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + e.getMessage());
        }
    }

    /**
     * Builds the same intent as openGuideView, with the same target activity and the same two
     * extras.
     */
    public static void downPcAnyTrans(Context mActivity, String url,String title){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", title);
            Intent intent = new Intent(mActivity, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);

        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + e.getMessage());
        }
    }

    public static void lookTermsAndPrivacy(Context mActivity, String url,String title){
        try {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            bundle.putString("TITLE", title);
            Intent intent = new Intent(mActivity, GuideWebViewActivity.class);
            intent.putExtras(bundle);
            mActivity.startActivity(intent);

        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "open url ex:" + e.getMessage());
        }
    }

}
