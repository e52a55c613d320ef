/*
 * Answers each HTTP request by parsing the session with ParseRequest and handing the resulting
 * RequestData to the receiveListener given at construction, then turning the returned ResponseData
 * into a NanoHTTPD response. Before the listener runs, unparseable requests get 400, cancelled
 * uploads 403, OPTIONS preflights a CORS reply, and requests carrying tv=airtv go to
 * HandlerUpnpHttp. Stream results are sent chunked with progress tracking, text and JSON as
 * fixed-length bodies, and extra headers from the ResponseData are copied on.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.airtv.HandlerUpnpHttp;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.IOException;
import java.util.Map;

/**
 * http service
 */
public class HttpSeriveCenter extends ProgressHTTPD {

    /**
     * the listener of receive user's request
     */
    private IFunction<RequestData, ResponseData> receiveListener;
    /**
     * parse user's request
     */
    private ParseRequest parseRequest;
    /**
     * Passed to ParseRequest for every request so upload progress of POST bodies reaches the owner
     * of this service.
     */
    private IConsumer<ProgressData> onProgress;

    private HandlerUpnpHttp handlerUpnpHttp;

    public HttpSeriveCenter(int port, IFunction<RequestData, ResponseData> receiveListener, IConsumer<ProgressData> onProgress) {
        super(port);
        this.receiveListener = receiveListener;
        this.parseRequest = new ParseRequest();
        this.onProgress = onProgress;
        this.handlerUpnpHttp = new HandlerUpnpHttp();
    }

    @Override
    public Response serve(IHTTPSession session) {
        Response rs = null;
        ResponseData result = null;
        if (this.receiveListener != null) {
            // Parsing reads the request body, so it must happen here before any routing decision.
            RequestData dataObj = this.parseRequest.parseRequest(session, onProgress);
            if (dataObj == null) {
                // ParseRequest returns null only for methods other than GET, POST, DELETE and
                // OPTIONS, e.g. PUT.
                return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/html", "Internal error,please contact us: https://www.vendor.example/support");
            }

            // ParseRequest sets FORBIDDEN when reading the body raised a CancellationException.
            if (dataObj.getHttpCode() == CustomHttpCode.FORBIDDEN) {
                return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/html", "Server user cancel");
            }

            // check cross domin
            if (dataObj.getCross_domin()) {
                // Preflight requests are answered without calling the listener.
                return this.HandleCrossDomin();
            }

            try {
                // The UPnP handler's response is returned directly, so it does not get the
                // Access-Control-Allow-Origin header added at the end.
                if (dataObj.getParameters() != null && dataObj.getParameters().containsKey("tv")
                        && "airtv".equals(dataObj.getParameters().get("tv"))) {
                    return handlerUpnpHttp.handle(session.getUri(), dataObj);
                }

                // Listener exceptions are only logged; result stays null and the code below
                // answers 500.
                result = this.receiveListener.apply(dataObj);
            } catch (Exception ex) {
                System.out.println("hanlde http request ex:" + ex.getMessage());
            }

            //handler the response
            if (result != null) {
                if (result.getType() == typeEnum.INPUTSTREAM) {
                    rs = newChunkedResponse(result.getHttpCode(), result.getMimeType(), result.getInputStream(),
                            result.getRspProgress(), result.getProgressData());
                    try {
                        // When the stream reports bytes readable without blocking, that count
                        // becomes the content length, e.g. 4096 gives Content-Length: 4096; zero
                        // leaves the length unset.
                        int available = result.getInputStream().available();
                        if (available > 0) {
                            ((ProgressResponse) rs).setContentLength(available);
                            rs.addHeader("Content-Length", available + "");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (result.getType() == typeEnum.JSONSTRING) {
                    rs = newFixedLengthResponse(result.getHttpCode(), result.getMimeType(), result.getJsonString());
                } else if (result.getType() == typeEnum.TEXT) {
                    rs = newFixedLengthResponse(result.getHttpCode(), result.getMimeType(), result.getJsonString());
                } else {
                    // Other result types send their text as HTML; a null or OK status is replaced
                    // by INTERNAL_ERROR, while any other status is kept.
                    String html = result.getJsonString();
                    if (result == null && (html == null || "".equals(html))) {
                        rs = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "Internal error,please contact us: https://www.vendor.example/support");
                    } else {
                        rs = newFixedLengthResponse(result.getHttpCode() != null && result.getHttpCode() != CustomHttpCode.OK
                                ? result.getHttpCode() : Response.Status.INTERNAL_ERROR, "text/html", html);
                    }
                }
            } else {
                // With no result from the listener, the reply is a 500 carrying the support
                // message.
                String html = result != null ? result.getJsonString() : null;
                if (result == null && (html == null || "".equals(html))) {
                    rs = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", "Internal error,please contact us: https://www.vendor.example/support");
                } else {
                    rs = newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/html", html);
                }
            }
            // Headers requested by the ResponseData are applied to whichever response was built.
            Map<String, String> specialHeader = result != null ? result.getSpecificHeader() : null;
            if (specialHeader != null) {
                for (String key : specialHeader.keySet()) {
                    rs.addHeader(key, specialHeader.get(key));
                }
            }
        }
        rs.addHeader("Access-Control-Allow-Origin", "*");
        return rs;
    }

    /**
     * Config the response for browser to get the data from endpoint sever caused by domin flow policy
     *
     * @return Response from sever
     */
    private Response HandleCrossDomin() {
        // Body is the fixed text cross_domain; the headers let browsers send POST, GET, OPTIONS
        // and DELETE from any origin.
        Response response = newFixedLengthResponse(Response.Status.OK, "application/json", "cross_domain");
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, DELETE");
        return response;
    }
}
