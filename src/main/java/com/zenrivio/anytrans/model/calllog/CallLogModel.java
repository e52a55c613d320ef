/*
 * Serves call-log requests by routing on the "method" parameter to list, delete, inseert, erase or
 * previewFile. Each handler shown parses the request JSON with Gson and works through
 * CallLogOperaDb, which serves as both the IOperaDb query and delete helper and the IExOperaDb
 * insert helper. Results are written as JSON into a new ResponseData, or as a BuildErrorMessage
 * error.
 */
package com.zenrivio.anytrans.model.calllog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.bean.CallLogBean;
import com.zenrivio.anytrans.db.CallLogOperaDb;
import com.zenrivio.anytrans.db.IExOperaDb;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.model.calendar.CalendarModel;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.calllog.CallListRequestData;
import com.zenrivio.protocol.request.calllog.CallLogDeleteItemRequestData;
import com.zenrivio.protocol.request.calllog.CalllogDeleteRequestData;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallLogModel extends BaseModel {
    private static final String TAG = CalendarModel.class.getName();

    @Override
    public ResponseData request(RequestData data) {
        Map<String, String> params = data.getParameters();
        String method = params.get("method");
        ResponseData responseData = null;
        // A null method throws NullPointerException; an unmatched one returns null.
        switch (method) {
            case "delete":
                responseData = delete(data);
                break;
            case "list":
                responseData = list(data);
                break;
            case "insert":
                responseData = inseert(data);
                break;
            case "erase":
                responseData = erase(data);
                break;
            case "preview":
                responseData = previewFile(data);
                break;
        }

        return responseData;
    }

    @Override
    public ResponseData list(RequestData data) {
        IOperaDb<CallLogBean> iOperaDb = new CallLogOperaDb();
        Gson gson = new Gson();
        String viewStr = data.getJson();
        Type listType = new TypeToken<CallListRequestData>() {
        }.getType();
        CallListRequestData callLogRequestData = gson.fromJson(viewStr, listType);
        String start = callLogRequestData.getStart();
        String count = callLogRequestData.getCount();
        // No try block surrounds this query, so a SecurityException or any other exception from it
        // reaches the caller instead of becoming a permission error.
        List<CallLogBean> callLogBeans = iOperaDb.pageQurery(start, count, null);
        ResponseListData responseListData = new ResponseListData();
        responseListData.setDataList(callLogBeans);
        long startl = Long.parseLong(start);
        long countl = Long.parseLong(count);
        // For start "40" and count "20", a full page of 20 sets the next start to 60, and a
        // shorter page sets -1 to signal the end. Non-numeric start or count throws
        // NumberFormatException here.
        if (countl == callLogBeans.size()) {
            responseListData.setStart(startl + countl);
        } else {
            responseListData.setStart(-1);
        }

        String json = gson.toJson(responseListData);
        ResponseData responseData = new ResponseData();
        responseData.createJson(json);
        return responseData;
    }

    @Override
    public ResponseData delete(RequestData data) {
        Gson gson = new Gson();
        String viewStr = data.getJson();
        Type listType = new TypeToken<CalllogDeleteRequestData>() {
        }.getType();
        CalllogDeleteRequestData calllogDeleteRequestData = gson.fromJson(viewStr, listType);
        List<String> deletedIds = new ArrayList<>();
        ResponseData responseData = new ResponseData();
        // A null parsed request (for example an empty body) yields "[]".
        if (calllogDeleteRequestData != null) {
            IOperaDb<CallLogBean> iOperaDb = new CallLogOperaDb();
            for (CallLogDeleteItemRequestData item : calllogDeleteRequestData.getDelCalllog()) {
                boolean succeeded = false;
                boolean permissionDenied = false;
                try {
                    succeeded = iOperaDb.delete(item.getId());
                } catch (SecurityException se) {
                    permissionDenied = true;
                }
                if (permissionDenied) {
                    BuildErrorMessage.permission(responseData, gson);
                    return responseData;
                }
                if(succeeded){
                    deletedIds.add(item.getId());
                }
            }
        }
        responseData.createJson(gson.toJson(deletedIds));
        return responseData;
    }

    /**
     * Inserts one call-log entry and echoes the parsed request as the body on success.
     * SecurityException maps to the permission error and a false return to the "other" error.
     */
    public ResponseData inseert(RequestData data) {
        Gson gson = new Gson();
        String viewStr = data.getJson();
        Type listType = new TypeToken<CalllogInsertRequestData>() {
        }.getType();
        CalllogInsertRequestData calllogInsertRequestData = gson.fromJson(viewStr, listType);
        IExOperaDb<CalllogInsertRequestData> iExOperaDb = new CallLogOperaDb();
        boolean succeeded = false;
        boolean permissionDenied = false;
        try {
            succeeded = iExOperaDb.insert(calllogInsertRequestData);
        } catch (SecurityException se) {
            permissionDenied = true;
        }
        ResponseData responseData = new ResponseData();
        if (permissionDenied) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        if (succeeded) {
            String json = gson.toJson(calllogInsertRequestData);
            responseData.createJson(json);
        } else {
            BuildErrorMessage.other(responseData, gson);
            return responseData;
        }
        return responseData;
    }

    @Override
    public ResponseData erase(RequestData data) {
        IOperaDb<CallLogBean> iOperaDb = new CallLogOperaDb();
        boolean succeeded = false;
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();
        try {
            succeeded = iOperaDb.erase();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase " + "calllog" + " ex:" + e.getMessage());
        }
        if (!succeeded) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("calllog");
        responseData.createJson(gson.toJson(eraseResponseData));
        return responseData;
    }
}
