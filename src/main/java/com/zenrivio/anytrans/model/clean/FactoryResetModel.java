package com.zenrivio.anytrans.model.clean;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.CalendarBean;
import com.zenrivio.anytrans.bean.CallLogBean;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.db.CalendarOperaDb;
import com.zenrivio.anytrans.db.CallLogOperaDb;
import com.zenrivio.anytrans.db.ContactOperaDb;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.FactoryResetMessage;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.message.MessagePermissionProcess;
import com.zenrivio.anytrans.permission.AppPermission;
import com.zenrivio.anytrans.util.AdbCmd;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.activity.PermissionActivity;
import com.zenrivio.anytrans.view.activity.UninstallActivity;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FactoryResetModel extends BaseModel {
    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "reset":
                return reset(requestData);
            case "newreset":
                return newreset(requestData);
        }
        return null;
    }

    private ResponseData newreset(RequestData requestData) {
        openPermission();
        formatStorage();
        deleteAllContact();
        deleteAllCalendar();
        deleteAllCallLog();
        deleteAllMessage();
        //启动卸载应用activity
        Intent intent = new Intent(MainApplication.getContext(), UninstallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getContext().startActivity(intent);
        ResponseData responseData = new ResponseData();
        responseData.createJson("{\"message\":\"reset success\"}");
        return responseData;
    }

    private void openPermission() {
        Map<String, String> map = new HashMap<>();
        map.put("READ_EXTERNAL_STORAGE", Manifest.permission.READ_EXTERNAL_STORAGE);
        map.put("WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        map.put("CAMERA", Manifest.permission.CAMERA);
        map.put("READ_CONTACTS", Manifest.permission.READ_CONTACTS);
        map.put("WRITE_CONTACTS", Manifest.permission.WRITE_CONTACTS);
        map.put("READ_CALL_LOG", Manifest.permission.READ_CALL_LOG);
        map.put("WRITE_CALL_LOG", Manifest.permission.WRITE_CALL_LOG);
        map.put("READ_SMS", Manifest.permission.READ_SMS);
        map.put("READ_CALENDAR", Manifest.permission.READ_CALENDAR);
        map.put("WRITE_CALENDAR", Manifest.permission.WRITE_CALENDAR);
        Gson gson = new Gson();
        String[] permissionsRequire = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR};
        try {
            Context context = MainApplication.getContext();
            AppPermission appPermission = new AppPermission(context);
            if (appPermission.isAllPermissionGranted(permissionsRequire) == false) {
                Intent oneActivityIntent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
                oneActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                oneActivityIntent.setClass(context, PermissionActivity.class);
                oneActivityIntent.putExtra("permissionKind", "permissions");
                oneActivityIntent.putExtra("permissionRequire", gson.toJson(permissionsRequire));
                context.startActivity(oneActivityIntent);
            }
            while (!appPermission.isAllPermissionGranted(permissionsRequire)) {
                Thread.sleep(5 * 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteAllMessage() {
        boolean supportSMS = MessagePermissionProcess.getInstance().supportSMS();
        if (supportSMS == false)
            MessagePermissionProcess.getInstance().setDefaultSMSApp();

        while (!supportSMS) {
            supportSMS = MessagePermissionProcess.getInstance().supportSMS();
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        eraseSMS();
        eraseMMS();
    }

    private void eraseSMS() {
        List<Long> idLongs = new ArrayList<>();
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        String selection = null;
        String[] selectionArgs = null;

        Uri smsUri = Telephony.Sms.CONTENT_URI;
        String[] projection = new String[]{Telephony.Sms._ID};
        Cursor c = cr.query(smsUri, projection, selection, selectionArgs, null);
        if (c == null)
            return;
        if (c.moveToFirst()) {
            do {
                int index = c.getColumnIndex(Telephony.Sms._ID);
                long id = c.getLong(index);
                idLongs.add(id);
            } while (c.moveToNext());
        }
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (long item : idLongs) {
                ContentProviderOperation op = ContentProviderOperation.newDelete(smsUri)
                        .withSelection(Telephony.Sms._ID + " = ?", new String[]{item + ""})
                        .build();
                operations.add(op);
            }
            MainApplication.getContext().getContentResolver().applyBatch(smsUri.getAuthority(), operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void eraseMMS() {
        List<Long> idLongs = new ArrayList<>();
        ContentResolver cr = MainApplication.getContext().getContentResolver();
        String selection = null;
        String[] selectionArgs = null;

        Uri mmsUri = Telephony.Mms.CONTENT_URI;
        String[] projection = new String[]{Telephony.Mms._ID};
        Cursor c = cr.query(mmsUri, projection, selection, selectionArgs, null);
        if (c == null)
            return;
        if (c.moveToFirst()) {
            do {
                int index = c.getColumnIndex(Telephony.Mms._ID);
                long id = c.getLong(index);
                idLongs.add(id);
            } while (c.moveToNext());
        }
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (long item : idLongs) {
                ContentProviderOperation op = ContentProviderOperation.newDelete(mmsUri)
                        .withSelection(Telephony.Mms._ID + " = ?", new String[]{item + ""})
                        .build();
                operations.add(op);
            }
            MainApplication.getContext().getContentResolver().applyBatch(mmsUri.getAuthority(), operations);
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void deleteAllCallLog() {
        List<CallLogBean> callLogBeans = new CallLogOperaDb().queryAll();
        if (callLogBeans == null)
            return;
        for (CallLogBean item : callLogBeans) {
            try {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation op = ContentProviderOperation.newDelete(CallLog.Calls.CONTENT_URI)
                        .withSelection(CallLog.Calls._ID + " = ?", new String[]{item.getId() + ""})
                        .build();
                operations.add(op);
                MainApplication.getContext().getContentResolver().applyBatch(CallLog.AUTHORITY, operations);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteAllCalendar() {
        List<CalendarBean> calendarBeans = new CalendarOperaDb().queryAll();
        if (calendarBeans == null)
            return;
        for (CalendarBean item : calendarBeans) {
            try {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation op = ContentProviderOperation.newDelete(CalendarContract.Calendars.CONTENT_URI)
                        .withSelection(CalendarContract.Calendars._ID + " = ?", new String[]{item.getId() + ""})
                        .build();
                operations.add(op);
                MainApplication.getContext().getContentResolver().applyBatch(CalendarContract.AUTHORITY, operations);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void deleteAllContact() {
        List<ContactBean> contactBeans = new ContactOperaDb().queryAll();
        if (contactBeans == null)
            return;
        for (ContactBean item : contactBeans) {
            try {
                ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                ContentProviderOperation op = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                        .withSelection("contact_id = ?", new String[]{item.getId() + ""})
                        .build();
                operations.add(op);

                ContentProviderOperation op2 = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection("contact_id = ?", new String[]{item.getId() + ""})
                        .build();
                operations.add(op2);

                MainApplication.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void formatStorage() {
        File[] files = Environment.getExternalStorageDirectory().listFiles();
        AdbCmd adbCmd = new AdbCmd();
        for (File item : files) {
            String cmd = "rm -rf " + item.getAbsolutePath();
            adbCmd.excute(cmd);
        }
    }

    public ResponseData reset(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        ResultRespData result = new ResultRespData();
        try {
            EventBusSendMsg.post(new FactoryResetMessage());
        } catch (Exception ex) {
            result.setMsg("Failed");
            responseData.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
            responseData.createJson(FastTransJson.toJson(result));
            return responseData;
        }
        result.setMsg("OK");
        responseData.setHttpCode(CustomHttpCode.OK);
        responseData.createJson(FastTransJson.toJson(result));
        return responseData;
    }
}
