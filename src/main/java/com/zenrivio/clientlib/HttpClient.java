/*
 * Wraps OkHttp to send JSON, form-encoded and raw-byte requests synchronously, and multipart file
 * uploads asynchronously with progress reporting. One lazily created instance holds two OkHttp
 * clients: okHttpClient serves the synchronous methods, and phoneokHttpClient, limited to two
 * concurrent requests per host, serves the uploads. Synchronous methods build a Request, execute
 * it on the caller's thread, copy the status code, body and sometimes headers into an
 * HttpResponseData, and close the Response in a finally block. Upload methods record their Call in
 * callPool and on the ProgressData so that cancel and cancelAll can abort them, and the callbacks
 * clear both when the call ends.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.base.IHttpClient;
import com.zenrivio.clientlib.model.CustomRequestBody;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient implements IHttpClient {

    /**
     * Declared volatile so that, under the double-checked locking in getInstance, no thread sees a
     * reference to a partly constructed object.
     */
    private static volatile HttpClient instance = null;
	/**
	 * Holds the in-flight upload calls; only key presence matters. A concurrent map is used
	 * because OkHttp callback threads remove entries while cancelAll may be iterating the keys.
	 */
	private Map<Call,Boolean> callPool = new ConcurrentHashMap<>();

    /**
     * Serves every synchronous method here: 10 s to connect, and 100 s for each read or write.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(100L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS)
            .build();
    
    /**
     * Sets no connect timeout, so OkHttp's default applies. Only postForm and postFormToCloud use
     * this client.
     */
    private final OkHttpClient phoneokHttpClient = new OkHttpClient.Builder()
            .readTimeout(100L, TimeUnit.SECONDS)
            .writeTimeout(100L, TimeUnit.SECONDS)
            .build();
    
    
    
    private HttpClient() {
        // The dispatcher limit governs enqueued calls only, so at most two uploads to one host run
        // at a time and the rest wait in the queue.
        phoneokHttpClient.dispatcher().setMaxRequestsPerHost(2);
    }

    /**
     * The lock is taken only while the instance is still null, so later calls return the shared
     * instance without synchronizing.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }


    /**
     * Sends the body string as UTF-8 JSON. The response headers are copied into a map with one
     * entry per name; for a repeated header, Headers.get keeps the last value. IOException from
     * execute propagates after the response is closed.
     */
    @Override
    public HttpResponseData post(HttpRequestData paramData) throws IOException {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramData.getBody());
        Request.Builder requestBuilder = null;
        Map<String,String> heads = paramData.getHeaders();
        requestBuilder = new Request.Builder();
        setHeader(heads,requestBuilder);
        // header() replaces the X-Requested-With value that setHeader appended, including any
        // value the caller supplied, so exactly one is sent.
        requestBuilder.header("X-Requested-With", "XMLHttpRequest");
        Request request = requestBuilder
                .url(paramData.getUrl())
                .post(requestBody)
                .build();
        HttpResponseData respData = new HttpResponseData(){};
        Response response = null;
        try {
            response = this.okHttpClient.newCall(request).execute();
            Headers headers = response.headers();
            if(headers != null) {
            	Set<String> names = headers.names();
                if(names != null) {
                	Map<String,String> headerMap = new HashMap<>();
                	for(String k: names) {
                		headerMap.put(k, headers.get(k));
                	}
                	respData.setRespHeaders(headerMap);
                }
            }
            // string() reads the whole body into memory; the body can be read only once, before
            // close in the finally block.
            respData.setBody(response.body().string());
            respData.setCode(response.code());
        } finally {
            if(response != null) {
            	response.close();
            }
        }
        return respData;
    }

    /**
     * Sends no body and copies no response headers, only the code and body text.
     */
    @Override
    public HttpResponseData get(HttpRequestData paramData) throws IOException {

    	Request.Builder requestBuilder = new Request.Builder();
    	setHeader(paramData.getHeaders(),requestBuilder);
        Request request = requestBuilder.url(paramData.getUrl()).build();
        HttpResponseData respData = new HttpResponseData(){};
        Response response = null;
        try {
	        response = okHttpClient.newCall(request).execute();
	        respData.setCode(response.code());
	        respData.setBody(response.body().string());
        } finally {
        	if(response != null) {
            	response.close();
            }
        }
        return respData;
    }
    
    /**
     * Ignores the caller's headers and sends only an accept header, so no X-Requested-With is
     * added. The body is sent unchanged, so the caller must url-encode it first.
     */
    public HttpResponseData postFromUrl(HttpRequestData paramData) throws IOException {
    	RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), paramData.getBody());
    	Request request = new Request.Builder()
    			.url(paramData.getUrl())
    			.addHeader("accept", "application/json")
    			.post(requestBody)
    			.build();
    	
    	HttpResponseData respData = new HttpResponseData(){};
    	Response response = null;
    	try {
      
    		response = this.okHttpClient.newCall(request).execute();
            Headers headers = response.headers();
            if(headers != null) {
            	Set<String> names = headers.names();
                if(names != null) {
                	Map<String,String> headerMap = new HashMap<>();
                	for(String k: names) {
                		headerMap.put(k, headers.get(k));
                	}
                	respData.setRespHeaders(headerMap);
                }
            }
            respData.setBody(response.body().string());
            respData.setCode(response.code());
        } finally {
            if(response != null) {
            	response.close();
            }
        }
    	return respData;
    }

    /**
     * Same flow as post, with the PUT method and without the response-header copy.
     */
    @Override
    public HttpResponseData put(HttpRequestData paramData) throws IOException {
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramData.getBody());

        Request.Builder requestBuilder = new Request.Builder();
        setHeader(paramData.getHeaders(),requestBuilder);
        Request request = requestBuilder
                .url(paramData.getUrl())
                .put(requestBody)
                .build();
        HttpResponseData respData = new HttpResponseData(){};
        Response response = null;
        try {
        	response = this.okHttpClient.newCall(request).execute();
            respData.setCode(response.code());
            respData.setBody(response.body().string());
        } finally {
            if(response != null) {
            	response.close();
            }
        }
        return respData;
    }
    
    /**
     * The media type is parsed from the caller's Content-Type header, which setHeader also sends
     * as a header. An IOException is printed and swallowed, so the caller gets a response object
     * whose code and body were never set.
     */
    public HttpResponseData postByteForm(HttpRequestData paramData, ProgressData progressData) {
    	RequestBody requestBody = RequestBody.create(MediaType.parse(paramData.getHeaders().get("Content-Type")), paramData.getBytesBody());
    	Request.Builder requestBuilder = null;
    	Map<String,String> heads = paramData.getHeaders();
        requestBuilder = new Request.Builder();
        setHeader(heads,requestBuilder);
        Request request = requestBuilder
                .url(paramData.getUrl())
                .post(requestBody)
                .build();
        Call call = this.okHttpClient.newCall(request);
        // The call is registered under the request id for the whole execution and removed in the
        // finally block, whether the call succeeds or fails.
        RequestCallManaer.getInstance().put(paramData.getId(), call);
        HttpResponseData respData = new HttpResponseData();
        Response response = null;
        try {
        	// progressData is optional. It receives the Call before execute blocks, so another
        	// thread can abort the request through cancel(progressData).
        	if(progressData != null) {
        		progressData.setCall(call);
            	progressData.setTaskEnum(TaskEnum.running);
            	progressData.setType(ProgressDataType.send);
        	}
        	response = call.execute();
			respData.setBody(response.body().string());
	        respData.setCode(response.code());
        } catch (IOException e) {
			e.printStackTrace();
		}
        finally {
        	RequestCallManaer.getInstance().remove(paramData.getId());
	        if(response != null) {
	        	response.close();
	        }
        }
		return respData;
    }

    @Override
    public HttpResponseData putBytes(HttpRequestData paramData) throws IOException {
    	RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), paramData.getBytesBody());

        Request.Builder requestBuilder = new Request.Builder();
        setHeader(paramData.getHeaders(),requestBuilder);
        Request request = requestBuilder
                .url(paramData.getUrl())
                .put(requestBody)
                .build();
        HttpResponseData respData = new HttpResponseData(){};
        Response response = null;
        try {
        	response = this.okHttpClient.newCall(request).execute();
            respData.setCode(response.code());
            respData.setBody(response.body().string());
        } finally {
        	if(response != null) {
            	response.close();
            }
        }
        return respData;
    }

    /**
     * Runs without progress tracking. The method string stored in the request data decides between
     * PUT and POST.
     */
    public HttpResponseData postBytes(HttpRequestData paramData) throws IOException {
        return postPart(paramData.getMethod(), paramData, paramData.getBytesBody(), null);
    }

    /**
     * Sends raw bytes as application/octet-stream. Unlike postByteForm, an IOException propagates
     * to the caller once the call is deregistered and the response is closed.
     */
    public HttpResponseData postPart(String method, HttpRequestData paramData,
    		byte[] content, ProgressData progressData) throws IOException {
    	RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), content);
    	Request.Builder requestBuilder = null;
    	Map<String,String> heads = paramData.getHeaders();
        requestBuilder = new Request.Builder();
        setHeader(heads,requestBuilder);
        Request request = null;
        // The comparison ignores case and is safe for a null method: "PUT" or "put" gives a PUT,
        // while "patch", "post" or null all give a POST.
        if("put".equalsIgnoreCase(method)) {
        	request = requestBuilder
                    .url(paramData.getUrl())
                    .put(requestBody)
                    .build();
        }else {
        	request = requestBuilder
                    .url(paramData.getUrl())
                    .post(requestBody)
                    .build();
        }
        Call call = this.okHttpClient.newCall(request);
        RequestCallManaer.getInstance().put(paramData.getId(), call);
        HttpResponseData respData = new HttpResponseData();
        Response response = null;
        try {
        	if(progressData != null) {
        		progressData.setCall(call);
            	progressData.setTaskEnum(TaskEnum.running);
            	progressData.setType(ProgressDataType.send);
        	}
        	response = call.execute();
			respData.setBody(response.body().string());
	        respData.setCode(response.code());
        } finally {
        	RequestCallManaer.getInstance().remove(paramData.getId());
	        if(response != null) {
	        	response.close();
	        }
        }
		return respData;
    }

    /**
     * Returns at once. The outcome arrives later through progressData and onProgress, on an OkHttp
     * callback thread. Returns null when paramsBody is null, and when the path is empty or the file
     * is missing, after reporting failure. progressData must be non-null.
     */
    @Override
    public HttpResponseData postForm(HttpRequestData paramData, ProgressData progressData, IConsumer<ProgressData> onProgress) {
    	// A null params map returns null at once, without updating progressData or calling
    	// onProgress.
    	if(paramData.getParamsBody() == null) return null;
    	String fileName = paramData.getParamsBody().get("fileName");
    	String filePath = paramData.getBody();
    	// An empty path or a missing file marks the task failed and notifies once. A status
    	// already set to cancel is kept, so a cancelled task is not reported as failed.
    	if(filePath == null || "".equals(filePath) || !new File(filePath).exists()) {
    		if(TaskEnum.cancel != progressData.getTaskEnum()) {
    			progressData.setTaskEnum(TaskEnum.failed);
    		}
    		if(onProgress != null) onProgress.accept(progressData);
    		return null;
    	}
    	File file = new File(filePath);
    	progressData.setType(ProgressDataType.send);
    	// The file part is built from CustomRequestBody, which receives the file, progressData and
    	// a consumer that forwards progress to onProgress when it is present.
    	CustomRequestBody requestBody = new CustomRequestBody(MultipartBody.FORM, file, 
    			p->{if(onProgress != null) onProgress.accept(p);}, progressData);
    	MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
    	multipartBuilder.setType(MultipartBody.FORM);
    	Map<String, String> paramsMap = paramData.getParamsBody();
		if(paramsMap != null) {
	    	// Every params entry becomes a text form field, fileName included, since this method
	    	// does not remove it.
	    	for(String k:paramsMap.keySet()) {
	    		multipartBuilder.addFormDataPart(k, paramsMap.get(k));
	    	}
		}
    	// Empties the caller's params map once its entries are copied, so the same HttpRequestData
    	// reused later sends no form fields.
    	paramsMap.clear();
    	// The file part is named "file", and its filename is the fileName value inserted between
    	// quotes exactly as given.
    	String content = "form-data; name=\"file\"; filename=\"" + fileName + "\"";
        MultipartBody multipartRequestBody = multipartBuilder.addPart(Headers.of("Content-Disposition", content), requestBody).build();
        // Only groupId, taskId and deviceId are taken from the caller's headers. OkHttp rejects a
        // null header value, so each of them must be present.
        Map<String, String> heads = paramData.getHeaders();
        Request request = new Request.Builder() 
                .url(paramData.getUrl())
                .addHeader("User-Agent", "android")
                .addHeader("Authorization", String.format("bearer %s", paramData.getToken()))
                .header("Content-Type", "multipart/form-data")
                .addHeader("filename", fileName)
                .addHeader("groupId", heads.get("groupId"))
                .addHeader("taskId", heads.get("taskId"))
                .addHeader("deviceId", heads.get("deviceId"))
                .removeHeader("Content-Length")
                .post(multipartRequestBody) 
                .build();
       Call call = this.phoneokHttpClient.newCall(request);
       if(call != null) {
    	   callPool.put(call, true);
       }
       // The Call is stored before enqueue so that cancel(progressData) can reach it as soon as
       // this method returns.
       progressData.setCall(call);
       call.enqueue(new Callback() {
    	   
    	   @Override 
    	   public void onFailure(Call call, IOException e) {
    		   progressData.setCall(null);
    		   if(TaskEnum.cancel != progressData.getTaskEnum()) {
           			progressData.setTaskEnum(TaskEnum.failed);
           	   }
           	   if(onProgress != null) onProgress.accept(progressData);
        	   if(callPool.containsKey(call)) callPool.remove(call);
 
           }
 
    	   @Override 
    	   public void onResponse(Call call, Response response) throws IOException {
    		   progressData.setCall(null);
    		   progressData.setTaskEnum(TaskEnum.succeed);
    		   response.close();
    		   if(onProgress != null) onProgress.accept(progressData);
    		   if(callPool.containsKey(call)) callPool.remove(call);
           }
 
         });
       
       // Returns an empty placeholder at once; the result arrives later through progressData and
       // onProgress.
       return new HttpResponseData();
    }

    @Override
    public HttpResponseData patch(HttpRequestData paramData) throws IOException {
    	
        // The PATCH body is always created from the body string, even when it is empty.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramData.getBody());
        Map<String, String> heads = paramData.getHeaders();
        Request.Builder requestBuilder = new Request.Builder();
        setHeader(heads,requestBuilder);
        Request request = requestBuilder
                .url(paramData.getUrl())
                .patch(requestBody)
                .build();
        HttpResponseData respData = new HttpResponseData(){};
        Response response = null;
        try {
        	response = this.okHttpClient.newCall(request).execute();
            respData.setBody(response.body().string());
            respData.setCode(response.code());
        } finally {
        	if(response != null) {
            	response.close();
            }
        }
        return respData;
    }

    /**
     * Attaches a JSON body only when the body string is non-null and non-empty; otherwise it sends
     * a bodiless DELETE.
     */
    @Override
    public HttpResponseData delete(HttpRequestData paramData) throws IOException {
    	RequestBody requestBody = null;
    	if(paramData.getBody() != null && !"".equals(paramData.getBody())) {
    		requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramData.getBody());
    	}
        Request.Builder requestBuilder = new Request.Builder();
    	setHeader(paramData.getHeaders(),requestBuilder);
        Request request = null;
    	if(requestBody != null) {
    		request = requestBuilder.url(paramData.getUrl()).delete(requestBody).build();
    	}else {
    		request = requestBuilder.url(paramData.getUrl()).delete().build();
    	}
        HttpResponseData respData = new HttpResponseData(){};
        Response response = null;
        try {
	        response = this.okHttpClient.newCall(request).execute();
	        respData.setBody(response.body().string());
	        respData.setCode(response.code());
        } finally {
        	if(response != null) {
        		
        		response.close();
            }
        }
        return respData;
    }
    
    /**
     * Same upload flow as postForm, except that it takes no caller headers, sends to a fixed URL,
     * and sets Content-Length and a multipart Content-Type with boundary from the built body.
     * Unlike postForm, it declares IOException, which the contentLength() call below can raise.
     */
    public HttpResponseData postFormToCloud(HttpRequestData paramData, ProgressData progressData, 
    		IConsumer<ProgressData> onProgress) throws IOException {
    	if(paramData.getParamsBody() == null) return null;
    	String fileName = paramData.getParamsBody().get("fileName");
    	// fileName is removed before the path check, so it is not sent as a form field and the map
    	// has lost it even when the method returns early.
    	paramData.getParamsBody().remove("fileName");
    	String filePath = paramData.getBody();
    	if(filePath == null || "".equals(filePath) || !new File(filePath).exists()) {
    		if(TaskEnum.cancel != progressData.getTaskEnum()) {
    			progressData.setTaskEnum(TaskEnum.failed);
    		}
    		if(onProgress != null) onProgress.accept(progressData);
    		return null;
    	}
    	File file = new File(filePath);
    	progressData.setType(ProgressDataType.send);
    	CustomRequestBody requestBody = new CustomRequestBody(MultipartBody.FORM, file, 
    			p->{if(onProgress != null) onProgress.accept(p);}, progressData);
    	MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
    	multipartBuilder.setType(MultipartBody.FORM);
    	Map<String, String> paramsMap = paramData.getParamsBody();
		if(paramsMap != null) {
	    	for(String k:paramsMap.keySet()) {
	    		multipartBuilder.addFormDataPart(k, paramsMap.get(k));
	    	}
		}
    	paramsMap.clear();
    	String content = "form-data; name=\"file\"; filename=\"" + fileName + "\"";
        MultipartBody multipartRequestBody = multipartBuilder.addPart(Headers.of("Content-Disposition", content), requestBody).build();
        Request request = new Request.Builder()
                .url("http://127.0.0.1:8099/photoupload")
                .addHeader("Authorization", String.format("Bear %s", paramData.getToken()))
                .addHeader("Content-Length", String.valueOf(multipartRequestBody.contentLength()))
                .addHeader("Content-Type", String.format("multipart/form-data; boundary=\"%s\"", multipartRequestBody.boundary()))
                .post(multipartRequestBody)   
                .build();
       Call call = this.phoneokHttpClient.newCall(request);
       if(call != null) {
    	   callPool.put(call, true);
       }
       progressData.setCall(call);
       call.enqueue(new Callback() {
    	   
    	   @Override 
    	   public void onFailure(Call call, IOException e) {
    		   progressData.setCall(null);
    		   if(TaskEnum.cancel != progressData.getTaskEnum()) {
           			progressData.setTaskEnum(TaskEnum.failed);
           	   }
           	   if(onProgress != null) onProgress.accept(progressData);
        	   if(callPool.containsKey(call)) callPool.remove(call);
 
           }
 
    	   @Override 
    	   public void onResponse(Call call, Response response) throws IOException {
    		   progressData.setCall(null);
    		   progressData.setTaskEnum(TaskEnum.succeed);
    		   response.close();
    		   if(onProgress != null) onProgress.accept(progressData);
    		   if(callPool.containsKey(call)) callPool.remove(call);
           }
 
         });
       
       return new HttpResponseData();
    }
    
    /**
     * Returns true once a stored OkHttp Call has been cancelled without throwing. That does not
     * mean the request stopped in time: an enqueued upload then reaches onFailure, and a
     * synchronous postPart or postByteForm gets an IOException from execute.
     */
    public boolean cancel(ProgressData progressData) {
    	boolean bresult = false;
    	if(progressData == null) return bresult;
    	// getCall returns Object, so the instanceof check guards the cast; any other object leaves
    	// the result false.
    	Object call = progressData.getCall();
    	if(call == null) return bresult;
    	if(call instanceof okhttp3.Call) {
    		try {
    			((okhttp3.Call)call).cancel();
    			bresult = true;
    		}catch(Exception e) {
    		}
    	}
    	return bresult;
    }
    
    /**
     * Reaches only the asynchronous uploads held in callPool, not the synchronous calls. It
     * returns false if any cancel threw, and the callbacks remove the entries afterwards.
     */
    public boolean cancelAll() {
    	boolean bresult = true;
    	
    	Set<okhttp3.Call> calls = callPool.keySet();
    	for(okhttp3.Call call:calls) {
    		try {
    			call.cancel();
    		}catch(Exception e) {
    			bresult = false;
    		}
    	}
    	return bresult;
    }
    
    /**
     * addHeader appends rather than replaces, so X-Requested-With is always appended. A caller who
     * supplies the same name sends it twice, unless the method replaces it with header() as post
     * does.
     */
    private void setHeader(Map<String,String> heads,Request.Builder requestBuilder) {
    	if (heads != null) {
            Set<String> keys = heads.keySet();
            for (String k : keys) {
                requestBuilder.addHeader(k, heads.get(k));
            }
        }
        requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest");
    }

}
