/*
 * Sends GET and JSON POST requests that carry cookies from earlier responses; every other
 * IHttpClient method returns null. All requests from one instance share a single cookie list
 * through cookieJar. When changeCookie is true, each response that sets cookies replaces that
 * list. Each call builds a fresh OkHttpClient with default timeouts, so the cookies persist only
 * in this object's field.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.base.IHttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClientSurpportCookie implements IHttpClient {
	/**
	 * When false, incoming cookies are ignored and the stored list stays as it is, while requests
	 * keep sending it.
	 */
	private boolean changeCookie = true;
	public void setChangeCookie(boolean changeCookie) {
		this.changeCookie = changeCookie;
	}

	/**
	 * The whole list from the latest cookie-setting response. It is replaced, not merged, so
	 * cookies set only by earlier responses are dropped.
	 */
	private List<Cookie> cookies;

	private CookieJar cookieJar = new CookieJar() {
		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> oneCookies) {
			 // OkHttp calls this only with the cookies parsed from a response, so a response
			 // without Set-Cookie leaves the list unchanged.
			 if(changeCookie) cookies = oneCookies;
		}

		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			// Only cookies from the list whose domain and path match the URL are sent.
			if(cookies == null) return new ArrayList<Cookie>();
			// Cookie.matches checks domain, path and the secure flag; for example, a cookie with
			// path /api is sent to /api/x but not to /other.
			List<Cookie> matched = new ArrayList<Cookie>();
			for (Cookie c : cookies) {
				if (c.matches(url)) matched.add(c);
			}
			return matched;
		}
	};

	/**
	 * Same flow as HttpClient.post, with the response headers copied and the single
	 * X-Requested-With, but it goes through a cookie-aware client.
	 */
	@Override
	public HttpResponseData post(HttpRequestData paramData) throws IOException {
		RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
				paramData.getBody());
		Request.Builder requestBuilder = null;
		Map<String, String> heads = paramData.getHeaders();
		requestBuilder = new Request.Builder();
		setHeader(heads, requestBuilder);
		requestBuilder.header("X-Requested-With", "XMLHttpRequest");
		Request request = requestBuilder.url(paramData.getUrl()).post(requestBody).build();
		HttpResponseData respData = new HttpResponseData() {
		};
		Response response = null;
		try {
			// A new client per call has its own connection pool, so no connections are reused
			// between calls.
			response = new OkHttpClient.Builder().cookieJar(this.cookieJar).build().newCall(request).execute();
			Headers headers = response.headers();
			if (headers != null) {
				Set<String> names = headers.names();
				if (names != null) {
					Map<String, String> headerMap = new HashMap<>();
					for (String k : names) {
						headerMap.put(k, headers.get(k));
					}
					respData.setRespHeaders(headerMap);
				}
			}
			respData.setBody(response.body().string());
			respData.setCode(response.code());
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return respData;
	}

	/**
	 * Copies only the status code and body; the response headers are not kept.
	 */
	@Override
	public HttpResponseData get(HttpRequestData paramData) throws IOException {

		Request.Builder requestBuilder = new Request.Builder();
		setHeader(paramData.getHeaders(), requestBuilder);
		Request request = requestBuilder.url(paramData.getUrl()).build();
		HttpResponseData respData = new HttpResponseData() {
		};
		Response response = null;
		try {
			response = new OkHttpClient.Builder().cookieJar(this.cookieJar).build().newCall(request).execute();
			respData.setCode(response.code());
			respData.setBody(response.body().string());
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return respData;
	}

	/**
	 * put, postForm, patch, delete, postPart, putBytes and postFromUrl all return null without
	 * sending anything.
	 */
	@Override
	public HttpResponseData put(HttpRequestData paramData) throws IOException {
		return null;
	}
	@Override
	public HttpResponseData postForm(HttpRequestData paramData, ProgressData progressData, IConsumer<ProgressData> onProgress) {
		return null;
	}
	@Override
	public HttpResponseData patch(HttpRequestData paramData) throws IOException {
		return null;
	}
	@Override
	public HttpResponseData delete(HttpRequestData paramData) throws IOException {
		return null;
	}

	/**
	 * Delegates to postPart, which returns null, so this returns null as well.
	 */
	public HttpResponseData postBytes(HttpRequestData paramData) throws IOException {
		return postPart(paramData.getMethod(), paramData, paramData.getBytesBody(), null);
	}

	public HttpResponseData postPart(String method, HttpRequestData paramData, byte[] content, ProgressData progressData) throws IOException {
		return null;
	}
	
	@Override
	public HttpResponseData putBytes(HttpRequestData paramData)throws IOException{
		return null;
	}
	
	public HttpResponseData postFromUrl(HttpRequestData paramData)throws IOException{
		return null;
	}

	/**
	 * Appends each caller header, then one more X-Requested-With value; the same duplicate rule
	 * applies as in HttpClient.setHeader.
	 */
	private void setHeader(Map<String, String> heads, Request.Builder requestBuilder) {
		if (heads != null) {
			Set<String> keys = heads.keySet();
			for (String k : keys) {
				requestBuilder.addHeader(k, heads.get(k));
			}
		}
		requestBuilder.addHeader("X-Requested-With", "XMLHttpRequest");
	}

}
