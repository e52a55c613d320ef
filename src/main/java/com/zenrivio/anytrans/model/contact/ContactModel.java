/*
 * Serves contact requests by dispatching on the "method" parameter to the list, delete, insert,
 * update, erase, preview, exportvcf and importvcf handlers. Each handler builds a ResponseData
 * that carries JSON, a byte stream or an error from BuildErrorMessage. Contact storage goes
 * through ContactOperaDb, VCF work through ContactVCF, and uploads and downloads through
 * FileOperation. A SecurityException from contact access is treated as missing permission.
 */
package com.zenrivio.anytrans.model.contact;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.cache.dbcache.ContactCacheManager;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.db.ContactOperaDb;
import com.zenrivio.anytrans.db.IExOperaDb;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.eventbus.ContactPermission;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.file.FileOperation;
import com.zenrivio.anytrans.model.file.UploadInfo;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ResponseListData;
import com.zenrivio.protocol.request.contact.ContactDeleteItemRequestData;
import com.zenrivio.protocol.request.contact.ContactDeleteRequestData;
import com.zenrivio.protocol.request.contact.ContactId;
import com.zenrivio.protocol.request.contact.ContactListRequestData;
import com.zenrivio.protocol.request.contact.ExportContactVCFReqData;
import com.zenrivio.protocol.response.EraseResponseData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.model.typeEnum;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import misavik.util.TextUtil;

/**
 * desc: 联系人的交互
 */

public class ContactModel extends BaseModel {

    /**
     * Upload handler built once in the constructor and used only by importvcf.
     */
    private FileOperation fileOperation;

    private static final String TAG = ContactModel.class.getName();

    public ContactModel() {
        init();
    }


    private void init() {
        // prepare rejects the upload by returning null when sessionId is missing or target is
        // empty; otherwise the file name is the last segment of target.
        fileOperation = new FileOperation() {
            @Override
            public String setUniqueImportResponse(String json) {
                return json;
            }

            @Override
            public UploadInfo prepare(RequestData request) {
                UploadInfo uploadInfo = new UploadInfo();
                if (request.getParameters().containsKey("sessionId")) {
                    uploadInfo.setSessionId(request.getParameters().get("sessionId"));
                } else {

                    return null;
                }
                String path = null;
                if (request.getParameters().containsKey("target")) {
                    path = request.getParameters().get("target");
                }
                if (TextUtil.isEmpty(path)) {
                    return null;
                }
                uploadInfo.setPath(path);
                uploadInfo.setFilename(new File(path).getName());
                if (request.getParameters().containsKey("size")) {
                    // Size is optional and parsed in base 10, so a non-numeric value throws
                    // NumberFormatException here.
                    uploadInfo.setSize(Long.parseLong(request.getParameters().get("size"), 10));
                }
                return uploadInfo;
            }
        };
    }

    @Override
    public ResponseData request(RequestData request) {
        String method = request.getParameters().get("method");
        ResponseData responseData = null;
        switch (method) {
            case "list":
                responseData = list(request);
                break;
            case "delete":
                responseData = delete(request);
                break;
            case "insert":
                responseData = insert(request);
                break;
            case "update":
                responseData = update(request);
                break;
            case "erase":
                responseData = erase(request);
                break;
            case "preview":
                responseData = thumbnail(request);
                break;
            case "exportvcf":
                responseData = exportvcf(request);
                break;
            case "importvcf":
                responseData = importvcf(request);
                break;

            // An unrecognised method leaves responseData null, and that null is returned to the
            // caller.
            default:
                break;
        }
        return responseData;
    }


    /**
     * Streams a contact's photo bytes, read synchronously from the database. A missing id gives a
     * parameter error, no bytes give not found, and any exception gives an internal error.
     */
    public ResponseData thumbnail(RequestData request) {
        //, method=preview, id=3
        ResponseData responseData = new ResponseData();
        try {
            String contactId = null;
            if (request.getParameters().containsKey("id")) {
                contactId = request.getParameters().get("id");
            }
            if (TextUtils.isEmpty(contactId)) {

                //request param error
                BuildErrorMessage.parameters(responseData, new Gson());
                return responseData;

            } else {

                //next select contact head bytes from db without thread!
                ContactOperaDb bll = new ContactOperaDb();
                byte[] bytes = bll.readContactImageHead(contactId);
                if (bytes == null || bytes.length == 0) {

                    //not found bytes or request param error
                    BuildErrorMessage.notFound(responseData, new Gson());
                    return responseData;

                } else {

                    //access one head bytes from db.
                    InputStream inputStream = new ByteArrayInputStream(bytes);
                    responseData.setType(typeEnum.INPUTSTREAM);
                    // The MIME type is fixed to PNG whatever bytes were stored.
                    responseData.setMimeType("image/png");
                    responseData.setInputStream(inputStream);
                    return responseData;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            BuildErrorMessage.internalError(responseData, new Gson());
        }

        return responseData;
    }

    public ResponseData importvcf(RequestData request) {

        // The upload runs through fileOperation, whose setUniqueImportResponse passes JSON through
        // unchanged. The response's JSON string then goes to the VCF parser, and the parsed
        // contacts are returned as a JSON list.
        ResponseData importResponse = fileOperation.importFile(request);

        List<ContactBean> contactBeans = new ContactVCF().restoreFromVCF(importResponse.getJsonString());

        ResponseData responseData = new ResponseData();

        responseData.createJson(FastTransJson.toJson(contactBeans));

        return responseData;
    }

    /**
     * Builds a VCF file from the requested contact ids and sends it as a download.
     */
    public ResponseData exportvcf(RequestData request) {
        ExportContactVCFReqData exportContactVCFReqData = FastTransJson.fromToJson(request.getJson(), ExportContactVCFReqData.class);
        ResponseData response = new ResponseData();
        Gson gson = new Gson();

        // A body that fails to parse, or that lacks contactIds, is a parameter error. An empty id
        // list passes this check, but the generator then returns null, which gives not found.
        if (exportContactVCFReqData == null || exportContactVCFReqData.getContactIds() == null) {
            //parameter error
            BuildErrorMessage.parameters(response, gson);
            return response;
        } else {
            List<String> contactIds = new ArrayList<>();
            for (ContactId contactId : exportContactVCFReqData.getContactIds()) {
                contactIds.add(contactId.getId());
            }
            String vcardFile = new ContactVCF().getVcardFile(contactIds);
            // The generator returns null when none of the ids matched a contact.
            if (TextUtils.isEmpty(vcardFile)) {
                //not found(建立tmp文件失败)
                BuildErrorMessage.notFound(response, gson);
                return response;
            }
            File tmp = new File(vcardFile);
            if (!tmp.exists()) {
                //file not found(文件不存在)
                BuildErrorMessage.notFound(response, gson);
                return response;
            }
            // Download-only handler: both upload hooks return null, and only exprotFile is called
            // on it.
            FileOperation exportOperation = new FileOperation() {
                @Override
                public String setUniqueImportResponse(String json) {
                    return null;
                }

                @Override
                public UploadInfo prepare(RequestData request) {
                    return null;
                }
            };
            try {
                // On FileNotFoundException this assignment never happens, so the not-found error
                // is written into the response created above.
                response = exportOperation.exprotFile(request, vcardFile);
            } catch (FileNotFoundException ex) {
                //file not found(文件不存在)
                BuildErrorMessage.notFound(response, gson);
            }
        }
        return response;
    }

    /**
     * Gathers pages of contacts into a single reply and reports where the next request should
     * start, or -1 when the cache has been fully covered.
     */
    @Override
    public ResponseData list(RequestData request) {
        IOperaDb<ContactBean> contactOperaDb = new ContactOperaDb();

        ContactListRequestData contactListRequestData = FastTransJson.fromToJson(request.getJson(), ContactListRequestData.class);

        String start = contactListRequestData.getStart();
        String count = contactListRequestData.getCount();

        // A page size of "1000" is widened to "10000"; any other value is used as sent.
        if ("1000".equals(count)) {
            count = "10000";
        }

        LogMessagerUtil.info(getClass(), "联系人请求达到：start:" + start + "___count:" + count);

        List<ContactBean> contacts = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        boolean isCatchException = false;

        //offset of the next page to query
        String pageStart = start;
        long addStart = 0;
        // Pages keep being read until one of these happens: 10 s pass, the collected JSON exceeds
        // 5 × 1024 × 1024 = 5,242,880 characters, the offset reaches the cached contact count, or
        // a page comes back null. Example with start 0, count 10000 and 25,000 cached contacts:
        // pages at 0, 10000 and 20000 are read, then addStart = 30000 ≥ 25000 stops the loop.
        while (true) {
            LogMessagerUtil.info(getClass(), "联系人一直在循环跑");
            try {
                List<ContactBean> list = contactOperaDb.pageQurery(pageStart, count, null);
                pageStart = String.valueOf(Integer.parseInt(pageStart) + Integer.parseInt(count));
                // addStart counts requested rows rather than returned rows, so even a short or
                // null page moves the offset by a full count.
                addStart += Integer.parseInt(count);
                if (list != null) {
                    contacts.addAll(list);
                    // The whole collected list is serialised again on every pass to measure its
                    // size.
                    if (System.currentTimeMillis() - startTime > 10000 || FastTransJson.toJson(contacts).length() > 5 * 1024 * 1024 || Integer.parseInt(start) + addStart >= ContactCacheManager.getInstance().getContactBeanMap().size()) {
                        break;
                    }
                } else {
                    break;
                }
            } catch (SecurityException exception) {
                // A missing read permission stops paging; contacts gathered so far are dropped in
                // favour of the error below.
                isCatchException = true;
                break;
            }
        }

        LogMessagerUtil.info(getClass(), "联系人结束循环");

        if (isCatchException) {
            LogMessagerUtil.debug(getClass(), "联系人没有读取权限");
            ResponseData responseData = new ResponseData();

            // Permission failure answers CONFLICT with error code 1991 rather than a partial list.
            responseData.setHttpCode(CustomHttpCode.CONFLICT);

            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setErrorCode(1991);
            errorMessage.setErrorStr("No contact access rights");
            responseData.createJson(FastTransJson.toJson(errorMessage));

            return responseData;
        } else {
            LogMessagerUtil.debug(getClass(), "联系人返回消息数量：" + contacts.size());
            ResponseListData<ContactBean> contactBeanResponseListData = new ResponseListData<>();
            contactBeanResponseListData.setDataList(contacts);
            long startLong = Long.parseLong(start);
            // Example: start 0, stopped by the 10 s limit after one 10000-row page with 25,000
            // cached contacts, so 0 + 10000 < 25000 and the next start is 10000.
            if (Integer.parseInt(start) + addStart >= ContactCacheManager.getInstance().getContactBeanMap().size()) {
                //不可查询
                LogMessagerUtil.debug(getClass(), "联系人不可查询下一页");
                contactBeanResponseListData.setStart(-1);
            } else {
                LogMessagerUtil.debug(getClass(), "联系人可查询下一页");
                contactBeanResponseListData.setStart(startLong + addStart);
            }

            ResponseData responseData = new ResponseData();
            responseData.createJson(FastTransJson.toJson(contactBeanResponseListData));
            return responseData;

        }

    }

    @Override
    public ResponseData delete(RequestData request) {
        Gson gson = new Gson();

        /**
         *
         *根据rawid和id删除联系人
         * { delContact:[{
         *     id:1,
         *     rowContactId:123,
         * }
         * ]}
         */
        String json = request.getJson();
        ContactDeleteRequestData contactDeleteRequestData = gson.fromJson(json, new TypeToken<ContactDeleteRequestData>() {
        }.getType());

        List<ContactDeleteItemRequestData> delContact = contactDeleteRequestData.getDelContact();


        List<String> result = new ArrayList<>();

        ResponseData response = new ResponseData();
        // A missing delContact list skips all deletes and replies with an empty array.
        if (delContact != null) {
            ContactOperaDb bll = new ContactOperaDb();

            for (ContactDeleteItemRequestData item : delContact) {
                //delete one contact data.
                String rawContactId = item.getRowContactId();
                String id = item.getId();
                boolean state = false;
                boolean isCatchException = false;
                try {
                    // Without a raw contact id the delete uses the id alone; otherwise it uses
                    // both ids.
                    if (TextUtils.isEmpty(rawContactId)) {
                        state = bll.delete(id);
                    } else {
                        state = bll.delete(rawContactId, id);
                    }

                } catch (SecurityException e) {
                    isCatchException = true;
                }

                // A permission failure aborts the remaining items and returns only the error, so
                // ids already deleted earlier in this request are not reported.
                if(isCatchException)
                {
                    BuildErrorMessage.permission(response, gson);
                    return response;

                }

                // Items whose delete returns false are left out silently.
                if (state) {
                    result.add(id);
                }
            }
        }

        //return the deleted ids.
        response.createJson(gson.toJson(result));

        return response;
    }

    public ResponseData insert(RequestData request) {
        IExOperaDb bll = new ContactOperaDb();
        // insert and update share insertOrupdate and differ only in which ContactOperaDb call they
        // pass in.
        return insertOrupdate(request, (x) -> bll.insert(x));
    }

    public ResponseData update(RequestData request) {
        IExOperaDb bll = new ContactOperaDb();
        return insertOrupdate(request, (x) -> bll.update(x));
    }

    /**
     * Parses a ContactBean from the body, applies the given database call, and maps permission
     * failure, success and plain failure to three different responses.
     */
    private ResponseData insertOrupdate(RequestData request, IFunction<ContactBean, Boolean> function) {
        Gson gson = new Gson();
        ContactBean contactBean = gson.fromJson(request.getJson(),
                new TypeToken<ContactBean>() {
                }.getType());


        //insert
        boolean state = false;
        boolean isCatchException = false;
        try {
            state = function.apply(contactBean);
        } catch (SecurityException e) {
            isCatchException = true;
        }

        // The permission event is posted only once; setting ServerConfig.toastContact stops later
        // failures from posting it again.
        if (isCatchException && !ServerConfig.toastContact) {
            ServerConfig.toastContact = true;
            EventBusSendMsg.post(new ContactPermission(false));
        }

        ResponseData responseData = new ResponseData();
        if(isCatchException)
        {
            //permission error
            BuildErrorMessage.permission(responseData, gson);
            return responseData;
        }

        if (state) {
            //success
            responseData.createJson(gson.toJson(contactBean));
            return responseData;
        } else {
            //submit failed
            BuildErrorMessage.other(responseData, gson);
            return responseData;
        }

    }

    @Override
    public ResponseData erase(RequestData request) {
        IOperaDb<ContactBean> bll = new ContactOperaDb();
        ResponseData result = new ResponseData();
        Gson gson = new Gson();
        boolean state = false;
        try {
            state = bll.erase();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase contact ex:" + e.getMessage());
        }
        if (!state) {

            //internal error
            BuildErrorMessage.internalError(result, gson);
            return result;
        } else {
            //erase contact ok.
            EraseResponseData eraseResponseData = new EraseResponseData();
            eraseResponseData.setResult("ok");
            eraseResponseData.setType("contact");
            result.createJson(gson.toJson(eraseResponseData));
            return result;
        }
    }
}
