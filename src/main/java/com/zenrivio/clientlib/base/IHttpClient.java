/*
 * Declares one blocking method per HTTP verb; each takes the request description, returns the
 * response data and reports transport errors as IOException. Only postForm also takes a
 * ProgressData and a callback, for reporting upload progress.
 */
package com.zenrivio.clientlib.base;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.IOException;

public interface IHttpClient {
    HttpResponseData delete(HttpRequestData httpRequestData) throws IOException;

    HttpResponseData put(HttpRequestData httpRequestData) throws IOException;

    HttpResponseData patch(HttpRequestData httpRequestData) throws IOException;

    HttpResponseData get(HttpRequestData httpRequestData) throws IOException;

    HttpResponseData post(HttpRequestData httpRequestData) throws IOException;

    HttpResponseData postForm(HttpRequestData httpRequestData, ProgressData progressData, IConsumer<ProgressData> onProgress) throws IOException;

    HttpResponseData putBytes(HttpRequestData httpRequestData) throws IOException;
}
