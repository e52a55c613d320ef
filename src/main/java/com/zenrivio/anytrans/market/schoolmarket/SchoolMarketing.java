/*
 * Client for four promotion endpoints. getMarketInfo, rankingList and matching send the caller's
 * token as an Authorization Bearer header, while matchStatus sends no header. Each method makes
 * its HTTP call in the first lambda of RxJavaUtil.syncRun and reduces the outcome to a string,
 * which the second lambda turns into a typed result for the consumer. An IOException from
 * HttpClient leaves the response null, and that case is handled the same way as a failed status.
 */
package com.zenrivio.anytrans.market.schoolmarket;

import com.zenrivio.clientlib.ServerBase;

import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolMarketing {
    private static final String TAG = SchoolMarketing.class.getName();

    /**
     * Result strings: "" when there is no response, an IO failure or a non-200 status other than
     * 404, "nomatch" for 404, otherwise the body. 404 becomes a non-matching MarketInfoRespData, and any other body is parsed and
     * marked as matched. If parsing throws or yields null, the exception is logged and the
     * consumer gets null.
     */
    public void getMarketInfo(SchoolMarketTokenRespData schoolMarketTokenRespData, IConsumer<MarketInfoRespData> iConsumer) {
        new RxJavaUtil<String>().syncRun("", (i) -> {
            String result = "";
            HttpRequestData httpRequestData = new HttpRequestData();
            Map<String, String> headers = new HashMap<>();
            // For example, a token of abc produces the header value Bearer abc.
            headers.put("Authorization", StringUtils.format("Bearer %s", schoolMarketTokenRespData.getToken()));
            httpRequestData.setHeaders(headers);
            httpRequestData.setUrl(ServerBase.of("https://app.vendor.example") + "/api/promotion001");
            HttpResponseData responseData = null;
            try {
                responseData = HttpClient.getInstance().get(httpRequestData);
            } catch (IOException e) {
            }
            if (responseData == null) {
                return result;
            }
            // The 404 test has to come before the 200 test; otherwise a missing promotion would
            // fall into the empty-string case and never become a non-matching result.
            if (responseData.getCode() == 404) {
                return "nomatch";
            }
            if (responseData.getCode() != 200) {
                return result;
            }
            result = responseData.getBody();
            return result;
        }, (j) -> {
            if (iConsumer != null && j != null) {
                MarketInfoRespData data = null;
                try {
                    if ("nomatch".equals(j)) {
                        data = new MarketInfoRespData();
                        data.setMatch(false);
                    } else {
                        data = FastTransJson.fromToJson(j, MarketInfoRespData.class);
                        data.setMatch(true);
                    }
                } catch (Exception e) {
                    LogMessagerUtil.logERROR(TAG, "get market info ex:" + e.getMessage());
                }
                if (iConsumer != null) {
                    iConsumer.accept(data);
                }
            }
        });
    }

    /**
     * A missing response or any status other than 200 gives an empty string. The completion lambda
     * parses the result as a JSON array of RankingListRespData without a try block, so a parse
     * exception is not caught here.
     */
    public void rankingList(SchoolMarketTokenRespData schoolMarketTokenRespData, IConsumer<List<RankingListRespData>> iConsumer) {
        new RxJavaUtil<String>().syncRun("", (i) -> {
            String result = "";
            HttpRequestData httpRequestData = new HttpRequestData();
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", StringUtils.format("Bearer %s", schoolMarketTokenRespData.getToken()));
            httpRequestData.setHeaders(headers);
            httpRequestData.setUrl(ServerBase.of("https://app.vendor.example") + "/api/promotion001/top");
            HttpResponseData responseData = null;
            try {
                responseData = HttpClient.getInstance().get(httpRequestData);
            } catch (IOException e) {
            }
            if (responseData == null || responseData.getCode() != 200) {
                return result;
            }
            result = responseData.getBody();
            return result;
        }, (j) -> {
            if (iConsumer != null && j != null) {
                List<RankingListRespData> list = FastTransJson.fromToListJson(j, RankingListRespData.class);
                iConsumer.accept(list);
            }
        });
    }

    /**
     * Posts matchingReqData as JSON to the same path that getMarketInfo reads with GET. The worker
     * starts from failed and returns OK only for status 200, and the consumer always receives a
     * fresh SchoolMarketLoginRespData that is marked successful only for OK.
     */
    public void matching(SchoolMarketTokenRespData schoolMarketTokenRespData, MatchingReqData matchingReqData, IConsumer<SchoolMarketLoginRespData> iConsumer) {
        new RxJavaUtil<String>().syncRun("", (i) -> {
            String result = "failed";
            HttpRequestData httpRequestData = new HttpRequestData();
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", StringUtils.format("Bearer %s", schoolMarketTokenRespData.getToken()));
            httpRequestData.setHeaders(headers);
            httpRequestData.setUrl(ServerBase.of("https://app.vendor.example") + "/api/promotion001");
            httpRequestData.setBody(FastTransJson.toJson(matchingReqData));
            HttpResponseData responseData = null;
            try {
                responseData = HttpClient.getInstance().post(httpRequestData);
            } catch (IOException e) {
            }
            if (responseData == null || responseData.getCode() != 200) {
                return result;
            }
            result = "OK";
            return result;
        }, (j) -> {
            // The object is built even when no consumer was given; on a failed call, setSuccess is
            // never called.
            SchoolMarketLoginRespData data = new SchoolMarketLoginRespData();
            if (iConsumer != null) {
                if ("OK".equals(j)) {
                    data.setSuccess(true);
                }
                iConsumer.accept(data);
            }
        });
    }

    /**
     * Unlike the other three calls, this one takes no token and sends no Authorization header.
     */
    public void matchStatus(IConsumer<SchoolMarketStatusRespData> iConsumer) {
        new RxJavaUtil<String>().syncRun("", (i) -> {
            String result = "";
            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setUrl(ServerBase.of("https://app.vendor.example") + "/api/promotion001/status");
            HttpResponseData responseData = null;
            try {
                responseData = HttpClient.getInstance().get(httpRequestData);
            } catch (IOException e) {
            }
            if (responseData == null || responseData.getCode() != 200) {
                return result;
            }
            result = responseData.getBody();
            return result;
        }, (j) -> {
            // A null worker result still calls the consumer, passing null. An empty string goes to
            // the parser, and parse errors are not caught here.
            SchoolMarketStatusRespData data = null;
            if (j != null) {
                data = FastTransJson.fromToJson(j, SchoolMarketStatusRespData.class);
            }
            if (iConsumer != null) {
                iConsumer.accept(data);
            }
        });
    }
}
