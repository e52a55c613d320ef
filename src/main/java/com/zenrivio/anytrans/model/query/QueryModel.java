/*
 * Runs a content query described by request JSON: a required uri plus optional projections,
 * selection, selection arguments and sort order. The query goes through QueryDb. The text result
 * is written to a timestamped .json file in the external cache directory. The answer is either
 * that file's path with a download marker or an error object. request handles only "query"; every
 * other IModel operation here returns null.
 */
package com.zenrivio.anytrans.model.query;

import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.db.QueryDb;
import com.zenrivio.anytrans.model.common.IModel;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;

/**
 * 查询数据库
 */
public class QueryModel implements IModel {
    @Override
    public ResponseData request(RequestData requestData) {
        // A method other than "query" leaves the response null.
        String method = requestData.getParameters().get("method");
        ResponseData response = null;
        switch (method) {
            case "query":
                response = query(requestData);
                break;
        }
        return response;
    }

    private ResponseData query(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        QueryParameter parameter = FastTransJson.fromToJson(requestData.getJson(), QueryParameter.class);
        // uri is the only required field; when it is absent, a fixed error JSON is returned
        // instead of running a query.
        if (parameter == null || TextUtils.isEmpty(parameter.getUri())) {
            responseData.createJson("{\"error\":\"please add parameter 'uri'\"}");
        } else {
            String uri = parameter.getUri();
            String selection = parameter.getSelection();
            String sort = parameter.getSortOrder();
            // Projections and selection arguments are comma-separated lists; for example
            // "_id,address" becomes ["_id","address"]. An empty value becomes null, and a single
            // value cannot itself contain a comma.
            String[] projections = TextUtils.isEmpty(parameter.getProjections()) ? null : parameter.getProjections().split(",");
            String[] selectionArgs = TextUtils.isEmpty(parameter.getSelectionArgs()) ? null : parameter.getSelectionArgs().split(",");
            String result = new QueryDb().queryAll(uri, projections, selection, selectionArgs, sort);
            // The file name is the current time in milliseconds plus ".json", under the external
            // cache directory.
            String filePath = MainApplication.getContext().getExternalCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".json";
            File file = new File(filePath);
            // Any file already at that path is removed before the new result is saved.
            if (file.exists()) {
                file.delete();
            }
            if (FileUtil.saveFile(filePath, result)) {
                // The reply carries the file path with "?category=download" appended, for example
                // {"path":"<cacheDir>/<millis>.json?category=download"}.
                responseData.createJson("{\"path\":\"" + filePath + "?category=download" + "\"}");
            } else {
                // A failed save gives an "IO error" object instead of a path.
                responseData.createJson("{\"error\":\"IO error\"}");
            }
        }
        return responseData;
    }


    /**
     * The IModel operations from here on all return null; only request returns data.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData previewFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> observer) {
        return null;
    }

    @Override
    public ResponseData albumList() {
        return null;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        return null;
    }
}
