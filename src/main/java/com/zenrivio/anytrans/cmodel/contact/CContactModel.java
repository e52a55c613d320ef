/*
 * Serves the contact category of the media transfer model: it pages contacts out of
 * ContactOperaDb, counts them, deletes one, converts a contact to its view bean, and sends a batch
 * of contacts to a connected device. Sending reads the batch as JSON saved in shared preferences
 * under a key taken from the transfer entity, removes that entry, and posts each contact to the
 * peer's /insertcontact endpoint. Each contact that is sent, successfully or not, becomes one
 * ProgressData posted to TransferProgressCacheManager.
 */
package com.zenrivio.anytrans.cmodel.contact;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.ContactViewBean;
import com.zenrivio.anytrans.bean.LableValues;
import com.zenrivio.anytrans.bean.StringValues;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.db.ContactOperaDb;
import com.zenrivio.anytrans.db.IOperaDb;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.List;

import misavik.util.TextUtil;

public class CContactModel extends CMediaBaseModel<List<ContactBean>> {

    private static final String TAG = CContactModel.class.getName();

    /**
     * This constructor only records the search kind and leaves the database field unset; the
     * no-argument one does the reverse.
     */
    public CContactModel(String searchKind) {
        this.searchKind = searchKind;
    }

    public CContactModel() {
        contactBeanIOperaDb = new ContactOperaDb();
    }

    private String searchKind;

    private IOperaDb<ContactBean> contactBeanIOperaDb;

    /**
     * Runs the page query through RxJavaUtil.syncRun. The consumer is called only with a non-null
     * list, so a null result means no callback at all, and the consumer itself is not
     * null-checked.
     */
    @Override
    public void list(PageQueryRequestModel pageQueryRequestModel, IConsumer<List<ContactBean>> consumer) {
        RxJavaUtil<PageQueryRequestModel> rxJavaUtil = new RxJavaUtil<>();
        rxJavaUtil.syncRun(pageQueryRequestModel, (model) -> {
            return list(pageQueryRequestModel);
        }, o -> {
            if (o != null)
                consumer.accept(o);
        });
    }

    /**
     * start and count come straight from the request and are passed to pageQurery with null as the
     * third argument. A new ContactOperaDb is made on each call.
     */
    private List<ContactBean> list(PageQueryRequestModel pageQueryRequestModel) {
        ContactOperaDb contactOperaDb = new ContactOperaDb();
        return contactOperaDb.pageQurery(pageQueryRequestModel.getStart(), pageQueryRequestModel.getCount(), null);
    }


    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {

    }

    @Override
    public void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntityList, IConsumer<ProgressData> progressDataConsumer) {
        // Only the first entity's first path is read. It serves not as a file path but as the
        // shared-preferences key under which the contact batch was saved as JSON.
        if (transferEntityList == null || transferEntityList.isEmpty())
            return;
        List<String> list = transferEntityList.get(0).getPaths();
        if (list == null || list.isEmpty())
            return;
        String fileName = list.get(0);
        String contactStr = SavePreference.getStr(MainApplication.getContext(), fileName);
        if (TextUtil.isEmpty(contactStr))
            return;
        // The entry is removed before parsing, so a batch is consumed once. Calling transfer again
        // with the same key finds an empty string and returns, and a batch that fails to parse is
        // gone as well.
        SavePreference.remove(MainApplication.getContext(), fileName);
        List<ContactBean> contactBeans = FastTransJson.fromToListJson(contactStr, ContactBean.class);
        if (contactBeans == null)
            return;
        // Contacts are sent one at a time in list order. An exception on one is logged and
        // reported as a failed item, and the loop moves on to the next.
        for (ContactBean contactBean : contactBeans) {
            try {
                sendContact(taskCommonInfo.getDeviceId(), contactBean);
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "insert contact ex:" + e.getMessage());
                notifyUI(contactBean, false);
            }
        }
    }

    /**
     * Looks up the send address for the device, posts the contact as JSON to /insertcontact there,
     * and reports the outcome through notifyUI. HTTP 200 counts as success; any other code or a
     * null response counts as failure. When ConnectionDeviceManager has no data for the device, it
     * returns false without reporting anything. IOExceptions propagate to transfer.
     */
    private boolean sendContact(String deviceId, ContactBean contactBean) throws IOException {
        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(deviceId);
        if (wifiConnectionData == null)
            return false;
        String url = wifiConnectionData.getIp();
        url = UrlUtil.getAddress(url, "/insertcontact", false);
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        String json = FastTransJson.toJson(contactBean);
        httpRequestData.setBody(json);
        HttpResponseData httpResponseData = HttpClient.getInstance().post(httpRequestData);
        if (httpResponseData != null && httpResponseData.getCode() == HttpURLConnection.HTTP_OK) {
            notifyUI(contactBean, true);
            return true;
        } else {
            notifyUI(contactBean, false);
            return false;
        }
    }

    private void notifyUI(ContactBean contactBean, boolean success) {
        ProgressData progressData = new ProgressData();
        progressData.setCategory("contact");
        progressData.setMemberId(GenerateUniqueId.getGuid());
        progressData.setContentLength(1l);
        progressData.setType(ProgressDataType.send);
        if (success) {
            progressData.setTaskEnum(TaskEnum.succeed);
            Data data = new Data();
            data.setData1(contactBean.getId() + "");
            StringValues displayname = contactBean.getDisplayname();
            if (displayname != null)
                data.setData2(displayname.getValue());
            List<LableValues> list = contactBean.getPhoneData();
            if (list != null && !list.isEmpty()) {
                data.setData3(list.get(0).getValue());
            }
            data.setData4(ProgressDataType.send.toString());
            progressData.setData(data);
            StringValues companyName = contactBean.getCompanyName();
            if (companyName != null)
                progressData.setFileName(companyName.getValue());
            String json = new Gson().toJson(data);
            String path = "contact://" + json;
            progressData.setPath(path);
        } else {
            progressData.setTaskEnum(TaskEnum.failed);
        }
        TransferProgressCacheManager.getInstance().post(progressData);
    }

    @Override
    public void delete(DeleteRequestModel deleteRequestModel) {
    }

    /**
     * counts[0] is the contact count and counts[1] the size. If getCount throws, the error is
     * logged and the result comes back with whatever defaults StatisticalResult has.
     */
    @Override
    public StatisticalResult statistical() {
        IOperaDb<ContactBean> contactBeanIOperaDb = new ContactOperaDb();
        StatisticalResult statisticalResult = new StatisticalResult();
        try {
            long[] counts = contactBeanIOperaDb.getCount();
            statisticalResult.setCount(counts[0]);
            statisticalResult.setSize(counts[1]);
        } catch (SecurityException e) {
            LogMessagerUtil.logERROR("", "get contact count security ex:" + e.getMessage());
        } catch (Exception e) {
            LogMessagerUtil.logERROR("", "get contact count  ex:" + e.getMessage());
        }
        return statisticalResult;
    }

    /**
     * A SecurityException from the store yields false; any other exception reaches the caller.
     */
    public boolean deleteContact(String id, String name) {
        ContactOperaDb db = new ContactOperaDb();
        try {
            return db.delete(id, name);
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Copies each field one by one, so a field added to ContactBean reaches the view bean only
     * once a line for it is added here.
     */
    public ContactViewBean getContactViewBean(ContactBean contactBean) {
        ContactViewBean contactViewBean = new ContactViewBean();
        contactViewBean.setAddressData(contactBean.getAddressData());
        contactViewBean.setCompanyJob(contactBean.getCompanyJob());
        contactViewBean.setCompanyName(contactBean.getCompanyName());
        contactViewBean.setDisplayname(contactBean.getDisplayname());
        contactViewBean.setEmailData(contactBean.getEmailData());
        contactViewBean.setEventData(contactBean.getEventData());
        contactViewBean.setFirstName(contactBean.getFirstName());
        contactViewBean.setFirstPhoneticize(contactBean.getFirstPhoneticize());
        contactViewBean.setHeadImage(contactBean.getHeadImage());
        contactViewBean.setId(contactBean.getId());
        contactViewBean.setImage(contactBean.isImage());
        contactViewBean.setImData(contactBean.getImData());
        contactViewBean.setLastName(contactBean.getLastName());
        contactViewBean.setLastPhoneticize(contactBean.getLastPhoneticize());
        contactViewBean.setMiddleName(contactBean.getMiddleName());
        contactViewBean.setMiddlePhoneticize(contactBean.getMiddlePhoneticize());
        contactViewBean.setNamePostfix(contactBean.getNamePostfix());
        contactViewBean.setNamePrefix(contactBean.getNamePrefix());
        contactViewBean.setNickname(contactBean.getNickname());
        contactViewBean.setNote(contactBean.getNote());
        contactViewBean.setPhoneData(contactBean.getPhoneData());
        contactViewBean.setRelationData(contactBean.getRelationData());
        contactViewBean.setRowContactId(contactBean.getRowContactId());
        contactViewBean.setStructuredname(contactBean.getStructuredname());
        contactViewBean.setWebsiteData(contactBean.getWebsiteData());
        return contactViewBean;
    }
}
