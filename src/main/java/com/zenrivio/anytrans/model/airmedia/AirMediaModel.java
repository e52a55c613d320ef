/*
 * Serves media requests by downloading files into a local folder and by posting keyword and detail
 * searches to a remote service. request routes download and upload calls to downloadFile, which
 * starts the transfer in the background and answers at once with the chosen file name. search and
 * searchDetail each post the request object as JSON through HttpClient. They then hand the parsed
 * result to the caller's consumer, or null when the call or the parsing fails.
 */
package com.zenrivio.anytrans.model.airmedia;

import com.zenrivio.clientlib.ServerBase;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.ISearch;
import com.zenrivio.anytrans.model.file.SyncFile;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AirMediaModel extends BaseModel
        implements ISearch<SearchRequestData, KeywordSearchResultData, SearchDetailRequestData, SearchDetailResultData> {
    private final String TAG = AirMediaModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        // Both 'download' and 'upload' go to downloadFile without a progress consumer; any other
        // method falls out of the switch and returns null.
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "download":
            case "upload":
                return downloadFile(requestData, null);
        }
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> iConsumer) {
        HttpRequestData httpRequestData = new HttpRequestData();
        String  url = requestData.getParameters().get("url");
        // The target folder comes from CreateAlbum, and the file name has illegal characters
        // filtered and is made unique within that folder before use.
        String folder = new CreateAlbum().createDownloader();
        String fileName = FileUtil.filterIllegalChar(requestData.getParameters().get("fileName"));
        String uniqueFileName = FileUtil.getUniqueFileName(folder, fileName);
        // An empty unique name stops the request with IllegalArgumentException before any network
        // work starts.
        if (TextUtils.isEmpty(uniqueFileName)) {
            throw new IllegalArgumentException("file name is null");
        }
        httpRequestData.setUrl(url);
        Map<String,String> parameters = new HashMap<>();
        String savePath = FileUtil.comebine(folder, uniqueFileName);
        // The save path serves as the request id and is also sent in the body, along with the
        // declared size and the final name.
        httpRequestData.setId(savePath);
        parameters.put("savePath",savePath);
        parameters.put("size",requestData.getParameters().get("size"));
        parameters.put("name",uniqueFileName);
        httpRequestData.setParamsBody(parameters);
        // Observer that forwards each progress update to the optional consumer and, on completion,
        // hands the saved file to SyncFile.
        BaseOberver<ProgressData> baseOberver = new BaseOberver<ProgressData>(){
            @Override
            public void onComplete() {
                super.onComplete();
                SyncFile syncFile = new SyncFile();
                syncFile.syncToDevice(savePath);
            }

            @Override
            public void onNext(ProgressData progressData) {
                super.onNext(progressData);
                if (iConsumer != null) {
                    iConsumer.accept(progressData);
                }
            }
        };

        // The download runs on the io scheduler while progress reaches the observer on the Android
        // main thread; the stream completes when a progress update reports TaskEnum.succeed.
        Observable.create((ObservableEmitter<ProgressData> emitter) -> HttpDownloader.getInstance().download(httpRequestData, progressData -> {
            if (progressData != null) {
                emitter.onNext(progressData);
            }

            if (progressData.getTaskEnum() == TaskEnum.succeed) {
                emitter.onComplete();
            }
        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
        // The reply is built without waiting for the download: code 200 with the unique file name
        // as the message, so the caller learns the name the file will be saved under.
        ResultRespData result = new ResultRespData();
        result.setCode(200);
        result.setMsg(uniqueFileName);
        ResponseData responseData = new ResponseData();
        responseData.createJson(new Gson().toJson(result));
        return responseData;
    }

    @Override
    public void search(SearchRequestData searchRequestData, IConsumer<KeywordSearchResultData> oIConsumer) {
        // syncRun obtains the response from searchList and passes it to the second lambda; a null
        // response reaches the consumer as null instead of being parsed.
        new RxJavaUtil<>().syncRun(searchRequestData, o -> searchList(searchRequestData), o -> {
            if (oIConsumer != null) {
                if (o != null) {
                    oIConsumer.accept(analysis(o));
                } else {
                    oIConsumer.accept(null);
                }
            }
        });
    }

    /**
     * Turns the response body into KeywordSearchResultData; an empty body yields null, and a JSON
     * error is logged and also yields null.
     */
    private KeywordSearchResultData analysis(HttpResponseData response) {
        String body = response.getBody();
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        KeywordSearchResultData resultData = null;
        Gson gson = new Gson();
        try {
            Type type = new TypeToken<KeywordSearchResultData>() {
            }.getType();
            resultData = gson.fromJson(body, type);
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "analysis search media ex:" + ex.getMessage());
        }
        return resultData;
    }

    private HttpResponseData searchList(SearchRequestData data) {
        HttpRequestData httpRequestData = new HttpRequestData();
        Gson gson = new Gson();
        // The search endpoint is the /api/search path on the base returned by ServerBase.of, and
        // the body is the request object serialized as JSON.
        httpRequestData.setUrl(ServerBase.of("https://video.example") + "/api/search");
        httpRequestData.setBody(gson.toJson(data));
        HttpResponseData res = null;
        try {
            // An IOException is caught here and leaves res null, which the caller's consumer then
            // receives as a null result.
            res = HttpClient.getInstance().post(httpRequestData);
        } catch (IOException e) {
        }

        return res;
    }

    @Override
    public void searchDetail(SearchDetailRequestData searchDetailRequestData, IConsumer<SearchDetailResultData> oIConsumer) {
        new RxJavaUtil<>().syncRun(searchDetailRequestData, o -> searchDetailList(searchDetailRequestData), o -> {
            if (oIConsumer != null) {
                if (o != null) {
                    oIConsumer.accept(analysisDetail(o));
                } else {
                    oIConsumer.accept(null);
                }
            }
        });
    }

    /**
     * Works like searchList but posts to the /api/download path; an IOException again leaves the
     * result null.
     */
    private HttpResponseData searchDetailList(SearchDetailRequestData data) {
        HttpRequestData httpRequestData = new HttpRequestData();
        Gson gson = new Gson();
        httpRequestData.setUrl(ServerBase.of("https://video.example") + "/api/download");
        httpRequestData.setBody(gson.toJson(data));
        HttpResponseData res = null;
        try {
            res = HttpClient.getInstance().post(httpRequestData);
        } catch (IOException e) {
        }

        return res;
    }

    /**
     * Parses the detail body the same way analysis does, returning null for an empty body or for a
     * JSON error, which is logged.
     */
    private SearchDetailResultData analysisDetail(HttpResponseData response) {
        String body = response.getBody();
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        SearchDetailResultData resultData = null;
        Gson gson = new Gson();
        try {
            Type type = new TypeToken<SearchDetailResultData>() {
            }.getType();
            resultData = gson.fromJson(body, type);
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "analysis search media ex:" + ex.getMessage());
        }
        return resultData;
    }

}
