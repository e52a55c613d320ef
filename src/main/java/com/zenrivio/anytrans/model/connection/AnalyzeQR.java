/*
 * Classifies a scanned QR string and reports it through a callback as a ScanResult holding the raw
 * text and a category that says how to handle it. Two fixed URLs are checked first, then Wi-Fi
 * hotspot payloads, then older client links, and finally query parameters parsed by UrlUtil. A
 * token parameter also submits that token to the connection server. Anything left unrecognized,
 * including text whose parsing throws, ends as open_web for http(s) text or show_content
 * otherwise.
 */
package com.zenrivio.anytrans.model.connection;

import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.Map;

import misavik.util.TextUtil;

public class AnalyzeQR {


    private static final String TAG = AnalyzeQR.class.getName();


    /**
     * A match calls the listener once and stops; a null result matches no branch, so the listener
     * is never called.
     */
    public void anlayze(String result, IConsumer<ScanResult> listenerResult) {
        ScanResult scanResult = new ScanResult();
        scanResult.setData(result);
        if ("https://www.vendor.example/?p=school_game".equals(result)) {
            scanResult.setCategory("school_market");
            listenerResult.accept(scanResult);
        } else if ("http://product.example/".equals(result)) {
            scanResult.setCategory("open_apk_loadpage");
            listenerResult.accept(scanResult);

        } else if (result != null) {
            try {
                if (result.startsWith("WIFI:T:WPA;S") && result.contains("DATA")) {
                    scanResult.setCategory("hostpot");
                    listenerResult.accept(scanResult);
                    return;

                } else if (result.contains("http://product.example/?arg={") ||
                        result.contains("https://www.vendor.example/product/download-android-win-apk.htm?arg={")) {
                    scanResult.setCategory("old_client");
                    listenerResult.accept(scanResult);
                    return;

                } else {
                    // Example: a URL whose query has an ip key becomes "phone"; one with token and
                    // platform=X takes "X" as its category.
                    Map<String, String> urlResult = UrlUtil.urlRequest(result);
                    if (urlResult != null && urlResult.containsKey("ip")) {
                        scanResult.setCategory("phone");
                        listenerResult.accept(scanResult);
                        return;

                    } else if (urlResult != null && urlResult.containsKey("token")) {
                        String token = urlResult.get("token");

                        if (urlResult.containsKey("platform")) {
                            scanResult.setCategory(urlResult.get("platform"));
                            listenerResult.accept(scanResult);

                        } else {
                            scanResult.setCategory("web");
                            listenerResult.accept(scanResult);
                        }
                        // The token is submitted only after the listener has run, and only for
                        // URLs that carry a token.
                        new SubmitConnectInfoToConnectionServer().Submit(token);
                        return;
                    }
                }
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "analyze qr result ex:" + e.getMessage());
            }
            // 未识别的内容: 网址则打开网页, 否则直接显示
            if (!TextUtil.isEmpty(result) && (result.startsWith("http://") || result.startsWith("https://"))) {
                scanResult.setCategory("open_web");
                listenerResult.accept(scanResult);

            } else {
                scanResult.setCategory("show_content");
                listenerResult.accept(scanResult);
            }
        }
    }
}
