/*
 * Turns a NanoHTTPD session into a RequestData, choosing a parser by HTTP method. GET, POST,
 * DELETE and OPTIONS each have a parser, and other methods yield null. The GET, POST and DELETE
 * parsers copy the headers and parameters and ask the RequestMapping singleton to resolve the URI.
 * A resolved route becomes the className and method parameters. POST and DELETE read the body
 * first, which fills a files map where file and postData may appear. A POST with a filename header
 * reports upload progress through a callback, and a cancelled read becomes a FORBIDDEN code.
 */
package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.ReflectClassMethod;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.filtermap.RequestMapping;

import fi.iki.elonen.NanoHTTPD;

import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * parse user's http request
 */
public class ParseRequest {
    public RequestData parseRequest(NanoHTTPD.IHTTPSession session, IConsumer<ProgressData> onProgress) {
        RequestData resultData = null;
        NanoHTTPD.Method m = session.getMethod();
        switch (m) {
            case GET:
                resultData = this.parseGetRequest(session);
                break;
            case POST:
                resultData = this.parsePostRequest(session, onProgress);
                break;
            case DELETE:
                resultData = this.parseDeleteRequest(session);
                break;
            case OPTIONS:
                resultData = this.parseOptionsRequest(session);
                break;
            // Unhandled methods leave resultData null, which the service answers with 400.
            default:
                break;
        }
        return resultData;
    }

    /**
     * Pre Parse when the method of request is method#OPTIONS that cause by domin flow policy
     */
    private RequestData parseOptionsRequest(NanoHTTPD.IHTTPSession session) {
        // Only the cross-domain flag is set; headers and parameters are not needed for the
        // preflight reply.
        RequestData data = new RequestData();
        data.setCross_domin(true);
        return data;
    }

    /**
     * Parse requst when the request's method is DELETE
     */
    private RequestData parseDeleteRequest(NanoHTTPD.IHTTPSession session) {
        RequestData data = new RequestData();
        try {
            data.setHeaders(session.getHeaders());
            // Filled by parseBody with entries keyed by body part name, such as postData for a raw
            // body.
            Map<String, String> files = new HashMap<String, String>();
            // parse post body
            session.parseBody(files);
            Map<String, String> params = session.getParms();
            String uri = session.getUri();

            // An unmapped URI, or a mapping without a method, leaves the parameters as the session
            // delivered them.
            ReflectClassMethod route = RequestMapping.getInstance().getRouteFitter(uri);
            if (route != null && route.getMethod() != null) {
                params.put("className", route.getClassName());
                params.put("method", route.getMethod());
            }
            // parse json post data
            if (files.containsKey("postData")) {
                data.setJson(files.get("postData"));
            }
            data.setParameters(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Parse requst when the request's method is POST
     */
    private RequestData parsePostRequest(NanoHTTPD.IHTTPSession session, IConsumer<ProgressData> onProgress) {
        RequestData data = new RequestData();
        try {
            data.setHeaders(session.getHeaders());
            Map<String, String> files = new HashMap<String, String>();
            // Only requests with a filename header use the progress-aware parse, which needs the
            // session to be a ProgressHTTPD.IProgressHTTPSession for the cast.
            if (data.getHeaders().containsKey("filename")) {
                // The header value is URL-decoded, e.g. my%20file.txt becomes my file.txt.
                String fileName = urlDecode(data.getHeaders().get("filename"));
                // parse post body
                ((ProgressHTTPD.IProgressHTTPSession) session).parseBody(files, (ProgressData pData) -> {
                    // no progress reporting for apk upload and contact insert requests
                    if (session.getUri().contains("/apkupload") || session.getUri().contains("/insertcontact")) {
                        return;
                    }

                    // An update without a file name gets the decoded header name; if it also lacks
                    // a path, the name is used as path and the deviceid, groupid and taskid
                    // headers are copied, taskid into the member id.
                    if (pData != null && pData.getFileName() == null) {
                        pData.setFileName(fileName);
                        if (pData.getPath() == null) {
                            pData.setPath(fileName);
                            if (data.getHeaders().containsKey("deviceid")) {
                                pData.setDeviceId(data.getHeaders().get("deviceid"));
                            }
                            if (data.getHeaders().containsKey("groupid")) {
                                pData.setGroupId(data.getHeaders().get("groupid"));
                            }
                            if (data.getHeaders().containsKey("taskid")) {
                                pData.setMemberId(data.getHeaders().get("taskid"));
                            }
                        }
                    }
                    // Each update replaces the request's progress data before being passed on, so
                    // the last one reported stays with the request.
                    data.setProgressData(pData);
                    if (onProgress != null) {
                        onProgress.accept(pData);
                    }
                });
            } else {
                session.parseBody(files);
            }
            Map<String, String> params = session.getParms();
            String uri = session.getUri();

            ReflectClassMethod route = RequestMapping.getInstance().getRouteFitter(uri);
            if (route != null && route.getMethod() != null) {
                params.put("className", route.getClassName());
                params.put("method", route.getMethod());
            }
            // get file body of request
            if (files.containsKey("file")) {
                // The uploaded body was saved to the path under file; a stream is opened on it and
                // the path kept as cache source.
                data.setInputStream(new FileInputStream(files.get("file")));
                data.setCacheSrc(files.get("file"));
            }
            // parse json post data
            if (files.containsKey("postData")) {
                data.setJson(files.get("postData"));
            }
            data.setParameters(params);
        } catch (CancellationException e) {
            // The service turns FORBIDDEN into a 403 reply.
            data.setHttpCode(CustomHttpCode.FORBIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * decode pathname from url, falling back to the raw value
     */
    private String urlDecode(String pathname) {
        String filename;
        try {
            filename = URLDecoder.decode(pathname, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this fallback only satisfies the checked
            // exception.
            filename = pathname;
        }
        return filename;
    }

    /**
     * Parse requst when the request's method is GET
     */
    private RequestData parseGetRequest(NanoHTTPD.IHTTPSession session) {
        RequestData data = new RequestData();
        data.setHeaders(session.getHeaders());

        String uri = session.getUri();
        // GET skips body parsing; routing uses the URI and, when unmapped, query parameters.
        ReflectClassMethod route = RequestMapping.getInstance().getRouteFitter(uri);

        Map<String, String> params = session.getParms();
        if (route != null && route.getMethod() != null) {
            params.put("className", route.getClassName());
            params.put("method", route.getMethod());
        } else {
            // A category parameter selects the class of the /file route, with method play only for
            // category=play and load for any other value, e.g. category=music gives load.
            if (params != null && params.containsKey("category")) {
                params.put("className", RequestMapping.getInstance().getRouteFitter("/file").getClassName());
                String method = params.get("category");
                if (method.equals("play")) {
                    params.put("method", "play");
                } else {
                    params.put("method", "load");
                }
            } else if (params != null && params.containsKey("filetype")) {
                // Any filetype sets method preview; the class comes from the matching preview
                // route, diskapk reuses the apk class and adds diskapk=1, and unknown types get no
                // className.
                String filetype = params.get("filetype");
                params.put("method", "preview");
                switch (filetype) {
                    case "image":
                        params.put("className", RequestMapping.getInstance().getRouteFitter("/photopreview").getClassName());
                        break;
                    case "audio":
                        params.put("className", RequestMapping.getInstance().getRouteFitter("/previewaudio").getClassName());
                        break;
                    case "apk":
                        params.put("className", RequestMapping.getInstance().getRouteFitter("/previewapk").getClassName());
                        break;
                    case "video":
                        params.put("className", RequestMapping.getInstance().getRouteFitter("/previewvideo").getClassName());
                        break;
                    case "diskapk":
                        params.put("className", RequestMapping.getInstance().getRouteFitter("/previewapk").getClassName());
                        params.put("diskapk", "1");
                        break;
                    default:
                        break;
                }
            }
            // Unmapped GETs also carry the raw URI as path, e.g. /sdcard/a.jpg?filetype=image
            // gives path=/sdcard/a.jpg.
            params.put("path", uri);
        }
        data.setParameters(params);
        return data;
    }

}
