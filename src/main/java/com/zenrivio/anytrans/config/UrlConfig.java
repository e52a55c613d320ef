/*
 * Collects the fixed endpoint addresses the app calls, as public constants that other classes read
 * directly. Only connectUrl is computed: a base address passed through ServerBase.of with
 * "/api/wifi" appended.
 */
package com.zenrivio.anytrans.config;

import com.zenrivio.clientlib.ServerBase;

public class UrlConfig {

    /**
     * As a static final field, this is evaluated once when UrlConfig is first loaded and does not
     * follow later results of ServerBase.of.
     */
    public static final String connectUrl = ServerBase.of("https://api.app.example") + "/api/wifi";

    /**
     * Unlike the others, this uses plain http and ends in "?", so callers append a query string
     * directly.
     */
    public static final String host = "http://api.app.example/?";

    public static final String versionCheck = "https://api.app.example/api/version/check";

    public static final String schoolMarketTokenUrl = "https://api.app.example/api/auth/login";

    public static final String schoolMarketregisterUrl = "https://account.app.example/auth/register";

    public static final String schoolMarketStatusUrl = "https://api.app.example/api/promotion001/status";

    public static final String schoolMarketInfo = "https://api.app.example/api/promotion001";

    public static final String schoolMarketingUrl = "https://api.app.example/api/promotion001";

    public static final String schoolShareFileUrl = "https://api.app.example/api/file";

    public static final String createShareUrl = "https://api.app.example/api/share";

    public static final String rankingListUrl = "https://api.app.example/api/promotion001/top";

    public static final String searchUrl = "https://video.search.example/api/search";

    public static final String searchDetailrul = "https://video.search.example/api/download";

    public static final String shareCreateUrl = "https://cdn.app.example/api/share/create";


}
