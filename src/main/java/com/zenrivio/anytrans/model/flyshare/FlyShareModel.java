/*
 * Serves the share web page and its data: request dispatches on the "method" parameter to return a
 * stored share list as JSON, the HTML index page from the app assets, or the app's own APK as a
 * download. saveFlyShare stores a share's file list in preferences with the share id as the key.
 * list reads it back using the "shareid" parameter, so a lookup finds data only after a save with
 * that same id. skipToFlyShareActivity opens FlyShareActivity and passes it the share id.
 */
package com.zenrivio.anytrans.model.flyshare;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.apk.ApkQuery;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.servicecenter.ResponseError;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.SaveTimeLimit;
import com.zenrivio.anytrans.view.flyshare.FlyShareActivity;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import misavik.util.TextUtil;

public class FlyShareModel extends BaseModel {
    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // Method names not listed here fall to the default branch and yield null, not an error
        // response.
        switch (method) {
            case "list":
                return list(requestData);
            case "flyshareindex":
                return flyshareindex();
            case "sharemeapk":
                return sharemeapk();
            default:
                return null;
        }
    }

    @Override
    public ResponseData list(RequestData requestData) {
        // The share id is used directly as the preference key, the same key saveFlyShare writes
        // under.
        String key = requestData.getParameters().get("shareid");
        String value = SavePreference.getStr(MainApplication.getContext(), key);
        ResponseData res = new ResponseData();
        // An empty or absent stored value is reported through BuildErrorMessage.notFound;
        // otherwise the stored JSON string is sent unchanged.
        if (TextUtil.isEmpty(value)) {
            BuildErrorMessage.notFound(res, new Gson());
        } else {
            res.createJson(value);
        }
        return res;
    }

    public boolean saveFlyShare(String shareId, List<FileMetaData> list) {
        // A null or empty list returns false and stores nothing.
        if (list == null || list.size() == 0) {
            return false;
        }
        String key = shareId;
        String value = FastTransJson.toJson(list);
        // A SaveTimeLimit stamped with the current time and keyed by the same share id is saved
        // along with the value.
        SaveTimeLimit limit = new SaveTimeLimit();
        limit.setKey(key);
        limit.setTime(System.currentTimeMillis());
        SavePreference.save(MainApplication.getContext(), key, value, limit);
        return true;
    }

    public boolean skipToFlyShareActivity(Context cxt, String shareId, List<FileMetaData> list) {
        Intent intent = new Intent();
        // Only the share id is placed in the intent, as the "shareId" extra; the list argument is
        // not passed on.
        intent.putExtra("shareId", shareId);
        intent.setClass(cxt, FlyShareActivity.class);
        cxt.startActivity(intent);
        return true;
    }

    public ResponseData sharemeapk() {
        // ApkQuery.getMe supplies this app's own metadata, and its url field is opened below as a
        // local file path.
        AppMetaData me = new ApkQuery().getMe();
        ResponseData res = new ResponseData();
        if (me == null) {
            BuildErrorMessage.notFound(res, new Gson());
        } else {
            try {
                String path = me.getUrl();
                // The open stream becomes the response body instead of being read here.
                FileInputStream file = new FileInputStream(path);
                res.setType(typeEnum.INPUTSTREAM);
                res.setMimeType("application/octet-stream");
                // The attachment disposition asks the browser to save the body as anytrans.apk
                // rather than display it.
                res.addHeader("Content-Disposition", "attachment;filename=anytrans.apk");
                res.setInputStream(file);
                return res;
            } catch (IOException e) {
                e.printStackTrace();
                // If the APK file cannot be opened, ResponseError's export-file response is
                // returned in place of res.
                return new ResponseError().exportFile();
            }
        }
        return res;
    }

    public ResponseData flyshareindex() {
        String result = null;
        InputStream assetsInput = null;
        try {
            // The page is read from the bundled assets on every call.
            assetsInput = MainApplication.getContext().getAssets().open("ShareFile/index.html");
            result = getString(assetsInput);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (assetsInput != null) {
                    assetsInput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ResponseData res = new ResponseData();
        res.setType(typeEnum.TEXT);
        res.setMimeType("text/html");
        // The HTML text goes in the jsonString field even though the type is TEXT and the mime
        // type is text/html.
        res.setJsonString(result);
        return res;
    }

    /**
     * Reads the stream as UTF-8, line by line, and appends a newline after each line, so an input
     * of "a\r\nb" returns "a\nb\n".
     */
    private String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            // An IOException partway through ends the loop, and the text gathered so far is
            // returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
