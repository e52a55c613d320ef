package com.zenrivio.anytrans.model.cloud;

import com.zenrivio.clientlib.ServerBase;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.center.CenterManager;
import com.zenrivio.anytrans.center.CloudDownloadJob;
import com.zenrivio.anytrans.cloud.CloudClient;
import com.zenrivio.anytrans.cloud.DownloadJob;
import com.zenrivio.anytrans.daemonservice.QuickShowProgress;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.sqlite.NotPeristTb;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.MimeTypeUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpParametersUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.ResponseResultData;
import com.zenrivio.protocol.response.cloud.CloudToken;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudOperationFactory;

public class CloudModel extends BaseModel {
    private static final String TAG = CloudModel.class.getCanonicalName();

    @Override
    public ResponseData request(RequestData requestData) {
        ResponseData responseData = null;
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "auth2code":
                responseData = getToken(requestData);
                break;
            case "boxauth2code":
                responseData = getBoxToken(requestData);
                break;
            case "pcloudauth2code":
                responseData = getPcloudToken(requestData);
                break;
            case "load":
                responseData = downloadJob(requestData);
                break;
            case "play":
                responseData = play(requestData);
                break;
            default:
                break;
        }
        return responseData;
    }

    private ResponseData getBoxToken(RequestData requestData) {
        if (requestData != null) {
            String code = requestData.getParameters().get("code");
            // get token
            Map<String, String> parasmap = new HashMap<>();
            parasmap.put("client_id", "YOUR_BOX_CLIENT_ID");
            parasmap.put("client_secret", "YOUR_BOX_CLIENT_SECRET");
            parasmap.put("code", code);
            parasmap.put("redirect_uri", "http://127.0.0.1:8099/boxauth2code");
            parasmap.put("grant_type", "authorization_code");
            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setBody(HttpParametersUtil.wrapform(parasmap));
            httpRequestData.setUrl(ServerBase.of("https://api.box.com") + "/oauth2/token");
            try {
                HttpResponseData response = HttpClient.getInstance().postFromUrl(httpRequestData);
                if (response != null) {
                    CloudToken responstoken = FastTransJson.fromToJson(response.getBody(), CloudToken.class);
                    responstoken.setCloudTag("box");
                    EventBusSendMsg.post(responstoken);
                }
            } catch (Exception ex) {
                System.out.println("refershToken ex:" + ex.getMessage());
            }
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.TEXT);
        responseData.setMimeType("text/html");
        return responseData;
    }

    public ResponseData downloadJob(RequestData requestData) {
        ResponseResultData result = new ResponseResultData();
        try {
            String body = requestData.getJson();
            Gson gson = new Gson();
            DownloadJob downloadJob = gson.fromJson(body, new TypeToken<DownloadJob>() {
            }.getType());
            CreateAlbum createAlbum = new CreateAlbum();
            String outputpath = createAlbum.createDownloader();
            String downloadFileName = FileUtil.getUniqueFileName(outputpath, downloadJob.getDownloadRequest().getFileName());
            String destName = FileUtil.comebine(outputpath, downloadFileName);
            downloadJob.getDownloadRequest().setSavePath(destName);
            downloadJob.getDownloadRequest().setTaskId(downloadJob.getTaskId());
            QuickShowProgress quickShowProgress = new QuickShowProgress();
            quickShowProgress.showCloudLoad(downloadJob);

            List<String> parameterslist = new ArrayList<>();
            parameterslist.add(new Gson().toJson(downloadJob));
            CenterManager.getInstance().deliver(new NotPeristTb(), parameterslist, new CloudDownloadJob());
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "enqueue download work from another device ex:" + ex.getMessage());
            result.setState(false);
            result.setMessage(ex.getMessage());
        }
        result.setState(true);

        ResponseData responseData = new ResponseData();
        String msgjson = new Gson().toJson(requestData);
        responseData.createJson(msgjson);
        return responseData;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        String downloadjobjson = requestData.getParameters().get("q");
        String realjson = UrlUtil.urlDecode(downloadjobjson);
        Gson gson = new Gson();
        DownloadJob downloadJob = gson.fromJson(realjson, new TypeToken<DownloadJob>() {
        }.getType());
        CloudOperationFactory factory = new CloudOperationFactory();
        InputStream inputStream = new CloudClient().download(factory.createDownloadOp(downloadJob.getCloudUserAuth().getCloudTag()), downloadJob.getCloudUserAuth(), downloadJob.getDownloadRequest());
        ResponseData responseData = new ResponseData();
        if (inputStream == null) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }
        responseData.setInputStream(inputStream);
        responseData.setType(typeEnum.INPUTSTREAM);
        String fileName = downloadJob.getDownloadRequest().getSavePath();
        if (!TextUtils.isEmpty(fileName)) {
            String contentType = MimeTypeUtil.getMimeType(fileName);
            responseData.setMimeType(contentType);
            responseData.addHeader("Content-Disposition", "attachment;filename=" + fileName);
        }
        return responseData;
    }

    public ResponseData getToken(RequestData requestData) {
        if (requestData != null) {
            String code = requestData.getParameters().get("code");
            // get token
            Map<String, String> parasmap = new HashMap<>();
            parasmap.put("client_id", "YOUR_DROPBOX_APP_KEY");
            parasmap.put("redirect_uri", "http://127.0.0.1:8099/auth2code");
            parasmap.put("code", code);
            parasmap.put("grant_type", "authorization_code");
            parasmap.put("client_secret", "YOUR_DROPBOX_APP_SECRET");
            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setBody(HttpParametersUtil.wrapform(parasmap));
            httpRequestData.setUrl(ServerBase.of("https://api.dropbox.com") + "/oauth2/token");
            try {
                HttpResponseData response = HttpClient.getInstance().postFromUrl(httpRequestData);
                if (response != null) {
                    CloudToken responstoken = FastTransJson.fromToJson(response.getBody(), CloudToken.class);
                    responstoken.setCloudTag("dropbox");
                    EventBusSendMsg.post(responstoken);
                }
            } catch (Exception ex) {
                System.out.println("refershToken ex:" + ex.getMessage());
            }
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.TEXT);
        responseData.setMimeType("text/html");
        return responseData;
    }

    private ResponseData getPcloudToken(RequestData requestData) {
        if (requestData != null) {
            String code = requestData.getParameters().get("code");
            // get token
            Map<String, String> parasmap = new HashMap<>();
            parasmap.put("client_id", "YOUR_PCLOUD_CLIENT_ID");
            parasmap.put("client_secret", "YOUR_PCLOUD_CLIENT_SECRET");
            parasmap.put("code", code);
            parasmap.put("redirect_uri", "http://127.0.0.1:8099/pcloudauth2code");
            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setBody(HttpParametersUtil.wrapform(parasmap));
            httpRequestData.setUrl(ServerBase.of("https://api.pcloud.com") + "/oauth2_token");
            try {
                HttpResponseData response = HttpClient.getInstance().postFromUrl(httpRequestData);
                if (response != null) {
                    CloudToken responstoken = FastTransJson.fromToJson(response.getBody(), CloudToken.class);
                    responstoken.setCloudTag("pcloud");
                    EventBusSendMsg.post(responstoken);
                }
            } catch (Exception ex) {
                System.out.println("refershToken ex:" + ex.getMessage());
            }
        }
        ResponseData responseData = new ResponseData();
        responseData.setType(typeEnum.TEXT);
        responseData.setMimeType("text/html");
        return responseData;
    }
}
