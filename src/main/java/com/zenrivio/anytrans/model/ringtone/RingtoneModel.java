/*
 * Returns ringtones page by page from RingtoneOperaDb, and every call to request is sent to list
 * whatever its method parameter. The request JSON supplies start and count as strings. The reply
 * holds the page's rows and the start value for the next page.
 */
package com.zenrivio.anytrans.model.ringtone;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.bean.RingtoneBean;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.db.RingtoneOperaDb;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.ringtone.RingtoneListRequestData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;

public class RingtoneModel extends BaseModel {
    @Override
    public ResponseData request(RequestData requestData) {
        return list(requestData);
    }

    /**
     * 以列表形式分页返回ringtone
     */
    @Override
    public ResponseData list(RequestData requestData) {
        IOperaDb<RingtoneBean> db = new RingtoneOperaDb();
        Gson gson = new Gson();
        RingtoneListRequestData listData = gson.fromJson(requestData.getJson(),
                new TypeToken<RingtoneListRequestData>() {
                }.getType());
        // start and count are passed to pageQurery as strings, and only after the query are they
        // parsed as longs. A non-numeric value throws NumberFormatException there.
        String start = listData.getStart();
        String count = listData.getCount();
        List<RingtoneBean> list = db.pageQurery(start, count, null);
        ResponseListData<RingtoneBean> typeResponseListData = new ResponseListData<RingtoneBean>();
        typeResponseListData.setDataList(list);
        long startL = Long.parseLong(start);
        long countL = Long.parseLong(count);
        long nextStart;
        // A full page means more rows may follow. For example, start 20 and count 10 with 10 rows
        // returned give next start 30. A short page sets -1 to mark the end. If the last page is
        // exactly full, one more call is needed, and it returns fewer rows.
        if (countL == list.size()) {
            nextStart = startL + countL;
            typeResponseListData.setStart(nextStart);
        } else {
            typeResponseListData.setStart(-1L);
        }
        ResponseData responseData = new ResponseData();
        responseData.createJson(gson.toJson(typeResponseListData));
        return responseData;
    }
}
