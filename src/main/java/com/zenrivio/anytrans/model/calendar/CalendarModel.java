package com.zenrivio.anytrans.model.calendar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.bean.CalendarBean;
import com.zenrivio.anytrans.bean.CalendarEventBean;
import com.zenrivio.anytrans.db.CalendarEventOperaDb;
import com.zenrivio.anytrans.db.CalendarOperaDb;
import com.zenrivio.anytrans.db.IExOperaDb;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.calendar.CalendarDeleteItemRequestData;
import com.zenrivio.protocol.request.calendar.CalendarDeleteRequestData;
import com.zenrivio.protocol.request.calendar.CalendarEventListRequestData;
import com.zenrivio.protocol.request.calendar.CalendarInsertRequestData;
import com.zenrivio.protocol.request.calendar.CalendarRequestListData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarModel extends BaseModel {
    /**
     * Used only as the log tag when erase fails.
     */
    private static final String TAG = CalendarModel.class.getName();

    @Override
    public ResponseData request(RequestData data) {
        // Serves calendar requests by routing on the "method" parameter to one handler. Each
        // handler parses the request JSON with Gson, calls a CalendarOperaDb or
        // CalendarEventOperaDb helper and fills a new ResponseData with JSON or with an error from
        // BuildErrorMessage. Calendar-wide operations (delete, albumList paging, erase) use
        // CalendarOperaDb, and event operations (list, insert, update) use CalendarEventOperaDb.
        // Each handler but erase turns a SecurityException from its helper into a permission
        // error; erase turns any exception into an internal error.
        Map<String, String> params = data.getParameters();
        String method = params.get("method");
        ResponseData responseData = null;
        // "list" pages events through queryEvent, while "albumList" pages the calendars
        // themselves. A null method throws NullPointerException, and an unmatched one leaves
        // responseData null.
        switch (method) {
            //增、删、改、查。
            case "delete":
                responseData = delete(data);
                break;
            case "list":
                responseData = queryEvent(data);
                break;
            case "insert":
                responseData = insert(data);
                break;
            case "erase":
                responseData = erase(data);
                break;
            case "update":
                responseData = update(data);
                break;
            case "albumList":
                responseData = list(data);
                break;
        }

        return responseData;
    }

    /**
     * On success the parsed request is serialized back as the response body; false from the helper
     * gives the "other" error. Only the database call sits inside the try, so malformed JSON or
     * other runtime exceptions reach the caller.
     */
    public ResponseData insert(RequestData data) {

        Gson gson = new Gson();
        String viewStr = data.getJson();
        Type listType = new TypeToken<CalendarInsertRequestData>() {
        }.getType();
        CalendarInsertRequestData  insertRequest = gson.fromJson(viewStr, listType);

        // 2. 获取数据组织者
        IExOperaDb<CalendarInsertRequestData> iExOperaDb = new CalendarEventOperaDb();
        boolean succeeded = false;
        boolean permissionDenied = false;
        try {
            succeeded = iExOperaDb.insert(insertRequest);
        } catch (SecurityException se) {
            permissionDenied = true;
        }
        ResponseData responseData = new ResponseData();
        // Permission is checked before success, because succeeded stays false when the exception
        // fires.
        if (permissionDenied) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        if (succeeded) {
            String json = gson.toJson(insertRequest);
            responseData.createJson(json);
        } else {
            BuildErrorMessage.other(responseData, gson);
            return responseData;
        }
        return responseData;
    }

    /**
     * Same contract as insert: the request body shares CalendarInsertRequestData and is echoed
     * back only if CalendarEventOperaDb.update returns true.
     */
    public ResponseData update(RequestData data) {

        Gson gson = new Gson();
        String viewStr = data.getJson();
        Type listType = new TypeToken<CalendarInsertRequestData>() {
        }.getType();
        CalendarInsertRequestData updateRequest = gson.fromJson(viewStr, listType);
        IExOperaDb<CalendarInsertRequestData> iExOperaDb = new CalendarEventOperaDb();
        boolean succeeded = false;
        boolean permissionDenied = false;
        try {
            succeeded = iExOperaDb.update(updateRequest);
        } catch (SecurityException se) {
            permissionDenied = true;
        }
        ResponseData responseData = new ResponseData();
        if (permissionDenied) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        if (succeeded) {
            String json = gson.toJson(updateRequest);
            responseData.createJson(json);
        } else {
            BuildErrorMessage.other(responseData, gson);
            return responseData;
        }
        return responseData;
    }

    @Override
    public ResponseData delete(RequestData data) {
        Gson gson = new Gson();
        String viewStr = data.getJson();
        Type listType = new TypeToken<CalendarDeleteRequestData>() {
        }.getType();
        CalendarDeleteRequestData deleteRequest = gson.fromJson(viewStr, listType);
        List<CalendarDeleteItemRequestData> delCalendar = deleteRequest.getDelCalendar();
        List<String> results = new ArrayList<>();
        ResponseData responseData = new ResponseData();
        // With no delCalendar list the response is an empty array "[]".
        if (delCalendar != null) {
            IOperaDb<CalendarBean> iOperaDb = new CalendarOperaDb();
            for (CalendarDeleteItemRequestData item : delCalendar) {
                String id = item.getId();
                boolean succeeded = false;
                boolean permissionDenied = false;
                try {
                    succeeded = iOperaDb.delete(id);
                } catch (SecurityException se) {
                    permissionDenied = true;
                }
                if (permissionDenied) {
                    BuildErrorMessage.permission(responseData, gson);
                    return responseData;
                }
                if (succeeded) {
                    results.add(id);
                }

            }
        }
        responseData.createJson(gson.toJson(results));
        return responseData;
    }

    @Override
    public ResponseData list(RequestData data) {

        Gson gson = new Gson();

        String viewStr = data.getJson();
        Type listType = new TypeToken<CalendarRequestListData>() {
        }.getType();
        CalendarRequestListData listRequest = gson.fromJson(viewStr, listType);
        IOperaDb<CalendarBean> iOperaDb = new CalendarOperaDb();
        String start = listRequest.getStart();
        String count = listRequest.getCount();
        boolean permissionDenied = false;
        List<CalendarBean> calenderBeans = null;
        ResponseData responseData = new ResponseData();
        try {
            // A null third argument applies no filter; queryEvent passes a calendar id here
            // instead.
            calenderBeans = iOperaDb.pageQurery(start, count, null);
        } catch (SecurityException se) {
            permissionDenied = true;
        }
        if (permissionDenied) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        ResponseListData responseListData = new ResponseListData();
        responseListData.setDataList(calenderBeans);

        if (calenderBeans != null) {
            long startl = Long.parseLong(start);
            long countl = Long.parseLong(count);
            // A full page means more may follow, so the next start is start plus count; for start
            // "0", count "20" and 20 rows the next start is 20, but with 7 rows it is -1, meaning
            // no further page.
            if (countl == calenderBeans.size()) {
                responseListData.setStart(startl + countl);
            } else {
                responseListData.setStart(-1);
            }
        } else {
            // A null result is reported as an empty list with start -1 rather than as an error.
            responseListData.setDataList(new ArrayList<>());
            responseListData.setStart(-1);
        }
        String json = gson.toJson(responseListData);
        responseData.createJson(json);
        return responseData;
    }

    /**
     * Same paging and next-start rule as list, but over events narrowed by the request's
     * calendarId through CalendarEventOperaDb.
     */
    public ResponseData queryEvent(RequestData data) {
        Gson gson = new Gson();

        String viewStr = data.getJson();
        Type listType = new TypeToken<CalendarEventListRequestData>() {
        }.getType();
        CalendarEventListRequestData eventListRequest = gson.fromJson(viewStr, listType);
        IOperaDb<CalendarEventBean> iOperaDb = new CalendarEventOperaDb();
        String start = eventListRequest.getStart();
        String count = eventListRequest.getCount();
        boolean permissionDenied = false;
        List<CalendarEventBean> calenderBeans = null;
        ResponseData responseData = new ResponseData();
        try {
            calenderBeans = iOperaDb.pageQurery(start, count, eventListRequest.getCalendarId());
        } catch (SecurityException se) {
            permissionDenied = true;
        }
        if (permissionDenied) {
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }
        ResponseListData responseListData = new ResponseListData();
        responseListData.setDataList(calenderBeans);

        if (calenderBeans != null) {
            long startl = Long.parseLong(start);
            long countl = Long.parseLong(count);
            if (countl == calenderBeans.size()) {
                responseListData.setStart(startl + countl);
            } else {
                responseListData.setStart(-1);
            }
        } else {
            responseListData.setDataList(new ArrayList<>());
            responseListData.setStart(-1);
        }
        String json = gson.toJson(responseListData);
        responseData.createJson(json);
        return responseData;
    }

    @Override
    public ResponseData erase(RequestData data) {
        boolean succeeded = false;
        ResponseData responseData = new ResponseData();
        Gson gson = new Gson();
        try {
            succeeded = new CalendarOperaDb().erase();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase " + "calendar" + " ex:" + e.getMessage());
        }
        if (!succeeded) {
            BuildErrorMessage.internalError(responseData, gson);
            return responseData;
        }
        EraseResponseData eraseResponseData = new EraseResponseData();
        eraseResponseData.setResult("ok");
        eraseResponseData.setType("calendar");
        responseData.createJson(gson.toJson(eraseResponseData));
        return responseData;
    }
}
