package com.zenrivio.anytrans.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.LableValues;
import com.zenrivio.anytrans.bean.StringValues;
import com.zenrivio.anytrans.cache.dbcache.ContactCacheManager;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人数据库操作类
 */
public class ContactOperaDb implements IOperaDb<ContactBean>, IExOperaDb<ContactBean> {

    /**
     * Reads contacts from the platform Contacts provider. Per-contact details come from one pass
     * over the Data table, grouped into ContactBean objects held in ContactCacheManager, and the
     * Contacts table then picks which cached beans are returned and in what order.
     */
    private static final String TAG = ContactOperaDb.class.getName();

    private static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    private static final Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private static final Uri emailUri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
    private static final Uri addressUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
    private Uri dataUri = ContactsContract.Data.CONTENT_URI;
    private Uri rawcontactsUri = ContactsContract.RawContacts.CONTENT_URI;

    @Override
    public List<ContactBean> queryAll() {
        // The cache must be rebuilt before the cursor is walked. getContactDetail only returns
        // beans already in the cache, so a contact with no Data rows is dropped from the result.
        prepareData();
        List<ContactBean> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, ContactsContract.Contacts._ID + " DESC");
                cursor = MainApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, queryArgs, null);
            } else {
                cursor = MainApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts._ID + " desc");
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactBean contactBean = getContactDetail(cursor);
                    if (null != contactBean && null != contactBean.getDisplayname()
                            && !TextUtils.isEmpty(contactBean.getDisplayname().getValue())) {
                        list.add(contactBean);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogMessagerUtil.debug(ContactOperaDb.this.getClass(), "返回数量：" + list.size());
        return list;
    }

    private void prepareData() {
        // The cache is cleared so beans and photo flags from an earlier run are not mixed into
        // this one. Head images are gathered before contacts because prepareContact reads the
        // photo map when it first creates each bean.
        ContactCacheManager.getInstance().clear();
        prepareHeadImg();
        prepareContact();
    }

    private void prepareHeadImg() {
        Context context = MainApplication.getContext();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.CommonDataKinds.Photo.PHOTO,
                            ContactsContract.Data.CONTACT_ID},
                    ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    null,
                    null);
            if (cursor != null) {
                cursor.moveToFirst();
                Map<Integer, Boolean> headImageMap = ContactCacheManager.getInstance().getHeadImgMap();
                do {
                    int contactId = cursor.getInt(cursor.getColumnIndex("contact_id"));
                    headImageMap.put(contactId, true);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "Prepare head Img failed:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void prepareContact() {
        Cursor rawCursor = null;
        try {
            rawCursor = MainApplication.getContext().getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            ContactsContract.Data.CONTACT_ID,
                            ContactsContract.Data._ID,
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.Data.DATA1,
                            ContactsContract.Data.DATA2,
                            ContactsContract.Data.DATA3,
                            ContactsContract.Data.DATA4,
                            ContactsContract.Data.DATA5,
                            ContactsContract.Data.DATA6,
                            ContactsContract.Data.DATA7,
                            ContactsContract.Data.DATA8,
                            ContactsContract.Data.DATA9
                    },
                    null, null, null);

            Map<Integer, ContactBean> contactMap = ContactCacheManager.getInstance().getContactBeanMap();

            Map<Integer, Boolean> headImageMap = ContactCacheManager.getInstance().getHeadImgMap();
            if (rawCursor != null && rawCursor.moveToFirst()) {
                do {
                    // Each row has its own try, so one unreadable row is logged and skipped
                    // without ending the scan.
                    try {
                        ContactBean bean = null;

                        Integer cId = rawCursor.getInt(rawCursor.getColumnIndex("contact_id"));
                        if (contactMap.containsKey(cId)) {
                            bean = contactMap.get(cId);
                        } else {
                            bean = new ContactBean();
                            contactMap.put(cId, bean);
                            // The image flag is set once, when the bean is created. It depends on
                            // prepareHeadImg having filled the map first.
                            bean.setImage(headImageMap.containsKey(cId));
                        }

                        int dID = rawCursor.getInt(rawCursor.getColumnIndex("_id"));
                        String mimetype = rawCursor.getString(rawCursor.getColumnIndex("mimetype"));
                        String data_1 = rawCursor.getString(rawCursor.getColumnIndex("data1"));
                        int data_2 = rawCursor.getInt(rawCursor.getColumnIndex("data2"));
                        String data_3 = rawCursor.getString(rawCursor.getColumnIndex("data3"));

                        // Name fields are filled only while the bean's structured name is still
                        // missing or empty. The first name row with a value wins, and later name
                        // rows for the same contact are ignored.
                        if (mimetype.equals("vnd.android.cursor.item/name")) {
                            StringValues stringValues = bean.getStructuredname() == null ? new StringValues() : bean.getStructuredname();
                            if (null != stringValues) {
                                if (stringValues.getValue() == null || stringValues.getValue().isEmpty()) {
                                    stringValues = new StringValues();
                                    stringValues.setValue(data_1);
                                    stringValues.setDataid(dID);
                                    bean.setStructuredname(stringValues);

                                    stringValues = new StringValues();
                                    stringValues.setValue(rawCursor.getString(rawCursor.getColumnIndex("data2")));
                                    stringValues.setDataid(dID);
                                    bean.setFirstName(stringValues);

                                    stringValues = new StringValues();
                                    stringValues.setValue(data_3);
                                    stringValues.setDataid(dID);
                                    bean.setLastName(stringValues);


                                    // For name rows, data4 to data9 are prefix, middle name,
                                    // suffix, and the phonetic given, middle and family names.
                                    data_1 = rawCursor.getString(rawCursor.getColumnIndex("data4"));
                                    stringValues = new StringValues();
                                    stringValues.setValue(data_1);
                                    stringValues.setDataid(dID);
                                    bean.setNamePrefix(stringValues);

                                    data_1 = rawCursor.getString(rawCursor.getColumnIndex("data5"));
                                    stringValues = new StringValues();
                                    stringValues.setValue(data_1);
                                    stringValues.setDataid(dID);
                                    bean.setMiddleName(stringValues);

                                    data_1 = rawCursor.getString(rawCursor.getColumnIndex("data6"));
                                    stringValues = new StringValues();
                                    stringValues.setValue(data_1);
                                    stringValues.setDataid(dID);
                                    bean.setNamePostfix(stringValues);

                                    data_1 = rawCursor.getString(rawCursor.getColumnIndex("data7"));
                                    stringValues = new StringValues();
                                    stringValues.setValue(data_1);
                                    stringValues.setDataid(dID);
                                    bean.setFirstPhoneticize(stringValues);

                                    data_1 = rawCursor.getString(rawCursor.getColumnIndex("data8"));
                                    stringValues = new StringValues();
                                    stringValues.setValue(data_1);
                                    stringValues.setDataid(dID);
                                    bean.setMiddlePhoneticize(stringValues);

                                    data_1 = rawCursor.getString(rawCursor.getColumnIndex("data9"));
                                    stringValues = new StringValues();
                                    stringValues.setValue(data_1);
                                    stringValues.setDataid(dID);
                                    bean.setLastPhoneticize(stringValues);
                                }
                            }
                        } else if (mimetype.equals("vnd.android.cursor.item/nickname")) {
                            StringValues stringValues = new StringValues();
                            stringValues.setValue(data_1);
                            stringValues.setDataid(dID);
                            bean.setNickname(stringValues);
                        } else if (mimetype.equals("vnd.android.cursor.item/phone_v2")) {
                            // data2 is the type code and data3 the custom label. getLableText
                            // swaps in the platform label text unless the type is 0.
                            LableValues values = getLableText(data_2, ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(data_2), data_3, data_1, dID);
                            List<LableValues> phoneList = bean.getPhoneData();
                            if (null == phoneList) {
                                phoneList = new ArrayList<>();
                                phoneList.add(values);
                                bean.setPhoneData(phoneList);
                            } else {
                                phoneList.add(values);
                            }
                        } else if (mimetype.equals("vnd.android.cursor.item/email_v2")) {
                            LableValues values = getLableText(data_2, ContactsContract.CommonDataKinds.Email.getTypeLabelResource(data_2), data_3, data_1, dID);
                            List<LableValues> emailList = bean.getEmailData();
                            if (null == emailList) {
                                emailList = new ArrayList<>();
                                emailList.add(values);
                                bean.setEmailData(emailList);
                            } else {
                                emailList.add(values);
                            }
                        } else if (mimetype.equals("vnd.android.cursor.item/photo")) {
                            // Only the data id of the photo row is kept here. The image bytes are
                            // read on demand by readContactImageHead.
                            StringValues stringValues = new StringValues();
                            stringValues.setDataid(dID);
                            bean.setHeadImage(stringValues);
                        } else if (mimetype.equals("vnd.android.cursor.item/organization")) {
                            // Organization rows keep the company in data1 and the job title in
                            // data4, and both values share the same data id.
                            String job = rawCursor.getString(rawCursor.getColumnIndex("data4"));
                            StringValues stringValues = new StringValues();
                            stringValues.setValue(data_1);
                            stringValues.setDataid(dID);
                            bean.setCompanyName(stringValues);

                            stringValues = new StringValues();
                            stringValues.setValue(job);
                            stringValues.setDataid(dID);
                            bean.setCompanyJob(stringValues);
                        } else if (mimetype.equals("vnd.android.cursor.item/im")) {
                            // The IM protocol is stored as text in data5. A non-numeric value
                            // falls back to the MSN protocol label, and an empty one becomes 1
                            // (see convertToInteger).
                            String protocol = rawCursor.getString(rawCursor.getColumnIndex("data5"));
                            LableValues values = getLableText(data_2, ContactsContract.CommonDataKinds.Im.getProtocolLabelResource(convertToInteger(protocol, ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN)), data_3, data_1, dID);
                            List<LableValues> imList = bean.getImData();
                            if (null == imList) {
                                imList = new ArrayList<>();
                                imList.add(values);
                                bean.setImData(imList);
                            } else {
                                imList.add(values);
                            }
                        } else if (mimetype.equals("vnd.android.cursor.item/note")) {
                            StringValues stringValues = new StringValues();
                            stringValues.setValue(data_1);
                            stringValues.setDataid(dID);
                            bean.setNote(stringValues);
                        } else if (mimetype.equals("vnd.android.cursor.item/postal-address_v2")) {
                            LableValues values = getLableText(data_2, ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(data_2), data_3, data_1, dID);
                            List<LableValues> addList = bean.getAddressData();
                            if (null == addList) {
                                addList = new ArrayList<>();
                                addList.add(values);
                                bean.setAddressData(addList);
                            } else {
                                addList.add(values);
                            }
                        } else if (mimetype.equals("vnd.android.cursor.item/website")) {
                            List<StringValues> webList = bean.getWebsiteData();
                            if (null == webList) {
                                webList = new ArrayList<>();
                                StringValues stringValues = new StringValues();
                                stringValues.setValue(data_1);
                                stringValues.setDataid(dID);
                                webList.add(stringValues);
                                bean.setWebsiteData(webList);
                            } else {
                                StringValues values = new StringValues();
                                values.setValue(data_1);
                                values.setDataid(dID);
                                webList.add(values);
                            }
                        } else if (mimetype.equals("vnd.android.cursor.item/contact_event")) {
                            LableValues values = getLableText(data_2, ContactsContract.CommonDataKinds.Event.getTypeResource(data_2), data_3, data_1, dID);
                            List<LableValues> eventList = bean.getEventData();
                            if (null == eventList) {
                                eventList = new ArrayList<>();
                                eventList.add(values);
                                bean.setEventData(eventList);
                            } else {
                                eventList.add(values);
                            }
                        } else if (mimetype.equals("vnd.com.miui.cursor.item/lunarBirthday")) {
                            LableValues values = getLableText(data_2, ContactsContract.CommonDataKinds.Event.getTypeResource(data_2), data_3, data_1, dID);
                            List<LableValues> eventList = bean.getEventData();
                            if (null == eventList) {
                                eventList = new ArrayList<>();
                                eventList.add(values);
                                bean.setEventData(eventList);
                            } else {
                                eventList.add(values);
                            }

                        } else if (mimetype.equals("vnd.android.cursor.item/relation")) {
                            LableValues values = getLableText(data_2, ContactsContract.CommonDataKinds.Relation.getTypeLabelResource(data_2), data_3, data_1, dID);
                            List<LableValues> relationList = bean.getRelationData();
                            if (null == relationList) {
                                relationList = new ArrayList<>();
                                relationList.add(values);
                                bean.setRelationData(relationList);
                            } else {
                                relationList.add(values);
                            }
                        }
                    } catch (Exception e) {
                        LogMessagerUtil.logERROR(TAG, "Get item contact detail:" + e.getMessage());
                    }

                } while (rawCursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "Get contact detail:" + e.getMessage());
        } finally {
            if (rawCursor != null) {
                rawCursor.close();
            }
        }
    }

    @Override
    public List<ContactBean> pageQurery(String start, String count, String numid) {
        LogMessagerUtil.debug(ContactOperaDb.this.getClass(), "查询开始：" + start + "，查询数量：" + count);
        // Only the first page rebuilds the cache. Later pages read beans from the same snapshot,
        // so edits made between pages are not seen until paging starts again from "0".
        if ("0".startsWith(start)) {
            prepareData();
        }
        List<ContactBean> list = new ArrayList<>();
        Cursor cursor = null;

        try {
            // only numeric paging values are put into the sort clause
            String sql = ContactsContract.Contacts._ID + StringUtils.format(" desc limit %s offset %s",
                    String.valueOf(Integer.parseInt(count)), String.valueOf(Integer.parseInt(start)));
            // For example, start "20" and count "10" give the sort clause "_id desc limit 10
            // offset 20". A non-numeric start or count throws in parseInt, is logged below, and
            // returns an empty list.
            cursor = MainApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, sql);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContactBean contactBean = getContactDetail(cursor);
                    if (null != contactBean && null != contactBean.getDisplayname()
                            && !TextUtils.isEmpty(contactBean.getDisplayname().getValue())) {
                        list.add(contactBean);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        LogMessagerUtil.debug(ContactOperaDb.this.getClass(), "返回数量：" + list.size());
        return list;
    }

    private ContactBean getContactDetail(Cursor contactCursor) {
        int contactId = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
        ContactBean bean = ContactCacheManager.getInstance().getContactBeanMap().get(Integer.valueOf(contactId));
        if (null == bean) {
            return null;
        }
        bean.setId(contactId);
        int rawId = contactCursor.getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.NAME_RAW_CONTACT_ID));
        bean.setRowContactId(rawId);

        String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        StringValues values = new StringValues();
        values.setValue(name);
        bean.setDisplayname(values);

        return bean;
    }

    /**
     * labelId is a string resource id. A type of 0 keeps the caller's custom label unchanged, and
     * if the resource lookup throws, the custom label is kept as well.
     */
    private LableValues getLableText(int labelType, int labelId, String label, String value, int dataid) {
        LableValues lableValues = new LableValues();
        if (labelType != 0) {
            try {
                label = MainApplication.getContext().getString(labelId);
            } catch (Exception e) {
            }
        }
        lableValues.setLabletype(labelType);
        lableValues.setLable(label);
        lableValues.setValue(value);
        lableValues.setDataid(dataid);
        return lableValues;
    }

    /**
     * An empty or null source returns 1. A non-numeric source returns defaultValue.
     */
    private int convertToInteger(String source, int defaultValue) {
        int result = 1;
        if (TextUtils.isEmpty(source)) {
            return result;
        }

        try {
            result = Integer.parseInt(source);
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;

    }

    /**
     * Data rows and raw contacts of the contact with id contactId are deleted in one batch.
     */
    @Override
    public boolean delete(String contactId) {

        boolean deleteOk = false;

        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            ContentProviderResult[] contentProviderResults = null;

            ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                    .withSelection(ContactsContract.Data.CONTACT_ID + " = ?", new String[]{"" + contactId}).build());
            ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                    .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{"" + contactId}).build());
            contentProviderResults = MainApplication.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            boolean allDeleted = true;
            for (ContentProviderResult cpr : contentProviderResults) {
                if (cpr.count > 0) {
                    allDeleted = true;
                } else {
                    allDeleted = false;
                }
            }
            deleteOk = allDeleted;

        } catch (OperationApplicationException | RemoteException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            throw new SecurityException();
        } catch (Exception e) {
        }


        return deleteOk;
    }

    public boolean delete(String rawContactId, String contactId) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        try {
            ContentProviderResult[] contentProviderResults = new ContentProviderResult[]{};
            for (int i = 0; i < 2; i++) {
                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                resolver = MainApplication.getContext().getContentResolver();
                ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                        .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{contactId}).build());
                contentProviderResults = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
                ops.clear();
            }
            if (contentProviderResults.length > 0 && contentProviderResults[0].count > 0) {
                return true;
            }

            resolver.delete(rawcontactsUri, "_id=?", new String[]{"" + rawContactId});
            resolver.delete(dataUri, "raw_contact_id=?", new String[]{"" + rawContactId});
        } catch (SecurityException e) {
            throw new SecurityException();
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, e.toString());
            return false;
        }
        return true;
    }

    /**
     * The count loads a first page of at most 10000 contacts, which also rebuilds the cache.
     * Contacts without a display name are not counted, and values[1] is left at 0.
     */
    @Override
    public long[] getCount() {
        long[] values = new long[2];
        try {
            List<ContactBean> list = pageQurery("0", "10000", null);
            values[0] = list.size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * On success, data1 of the returned Data is switched from the raw contact id to the id of the
     * contact whose name comes from that raw contact. If the lookup fails, the raw id stays.
     */
    public Data insertContact(ContactBean bean) {
        Data insertedData = internalInsertContact(bean, null, false);
        if (insertedData == null) {
            return insertedData;
        }

        String conditions = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + " = " + insertedData.getData1();
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, conditions, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int contactIdColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                if (contactIdColumn != -1) {
                    insertedData.setData1(cursor.getString(contactIdColumn));
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }

        return insertedData;
    }

    @Override
    public boolean insert(ContactBean bean) {
        Data insertedData = internalInsertContact(bean, null, false);
        //处理单独的UI通知
        if (null != insertedData) {
            notifyUI(insertedData);
        }
        return true;
    }

    public boolean insert(ContactBean bean, byte[] headImage, boolean append) {
        Data insertedData = internalInsertContact(bean, headImage, append);
        notifyUI(insertedData);
        return true;
    }

    /**
     * With append, the new data is matched by phone numbers against a cached list of existing
     * contacts, and the list is loaded through queryAll when it is empty. On a match, only kinds
     * the matched contact does not already have are written into its raw contact. Otherwise a new
     * raw contact is created. The returned Data carries the raw id, display name, first phone
     * number and the receive type for the progress notification.
     */
    private Data internalInsertContact(ContactBean bean, byte[] headImage, boolean append) {
        ContactBean appendTarget = null;
        if (append) {
            if (ContactCacheManager.getInstance().getContactNumberList().size() == 0) {
                ContactCacheManager.getInstance().setContactNumberList(this.queryAll());
            }
            appendTarget = ContactCacheManager.getInstance().findContactByPhoneNumbers(bean.getPhoneData());
        }

        ContentResolver resolver = MainApplication.getContext().getContentResolver();

        ContentValues values = new ContentValues();
        long rawContactId = -1;
        if (appendTarget == null) {
            // values is still empty here, so the new raw contact is inserted with no columns set.
            rawContactId = createContactID(bean, values);
        } else {
            rawContactId = appendTarget.getRowContactId();
        }

        if (appendTarget == null) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        }


        StringValues firstNameValue = bean.getFirstName();
        if (null != firstNameValue && firstNameValue.getValue() != null && !firstNameValue.getValue().isEmpty()) {
            if (appendTarget == null || appendTarget.getFirstName() == null) {
                values.put(StructuredName.GIVEN_NAME, firstNameValue.getValue());
            }
        }

        StringValues lastNameValue = bean.getLastName();
        if (null != lastNameValue && lastNameValue.getValue() != null && !lastNameValue.getValue().isEmpty()) {
            if (appendTarget == null || appendTarget.getLastName() == null) {
                values.put(StructuredName.FAMILY_NAME, lastNameValue.getValue());
            }
        }

        StringValues namePrefixValue = bean.getNamePrefix();
        if (null != namePrefixValue && namePrefixValue.getValue() != null && !namePrefixValue.getValue().isEmpty()) {
            if (appendTarget == null || appendTarget.getNamePrefix() == null) {
                values.put(StructuredName.PREFIX, namePrefixValue.getValue());
            }
        }

        StringValues middleNameValue = bean.getMiddleName();
        if (null != middleNameValue && middleNameValue.getValue() != null && !middleNameValue.getValue().isEmpty()) {
            if (appendTarget == null || appendTarget.getMiddleName() == null) {
                values.put(StructuredName.MIDDLE_NAME, middleNameValue.getValue());
            }
        }

        StringValues namePostfixValue = bean.getNamePostfix();
        if (null != namePostfixValue && namePostfixValue.getValue() != null && !namePostfixValue.getValue().isEmpty()) {
            if (appendTarget == null || appendTarget.getNamePostfix() == null) {
                values.put(StructuredName.SUFFIX, namePostfixValue.getValue());
            }
        }

        // Stays empty when a structured name is present. In that case the progress name is built
        // from the name parts further down.
        String displayName = "";
        StringValues structuredNameValue = bean.getStructuredname();
        if (null != structuredNameValue) {
            if (structuredNameValue.getValue() != null && !structuredNameValue.getValue().isEmpty()) {
                if (appendTarget == null || appendTarget.getStructuredname() == null) {
                    values.put(StructuredName.DISPLAY_NAME, structuredNameValue.getValue());
                }
            }
        } else {
            StringValues displayNameValue = bean.getDisplayname();
            if ((null != displayNameValue && displayNameValue.getValue() != null && !displayNameValue.getValue().isEmpty())) {
                displayName = displayNameValue.getValue();
                if (appendTarget == null || appendTarget.getDisplayname() == null) {
                    values.put(StructuredName.DISPLAY_NAME, displayNameValue.getValue());
                }
            }
        }

        StringValues firstPhoneticValue = bean.getFirstPhoneticize();
        if (null != firstPhoneticValue && firstPhoneticValue.getValue() != null && !firstPhoneticValue.getValue().isEmpty()) {
            if (appendTarget == null || appendTarget.getFirstPhoneticize() == null) {
                values.put(StructuredName.PHONETIC_GIVEN_NAME, firstPhoneticValue.getValue());
            }
        }

        StringValues middlePhoneticValue = bean.getMiddlePhoneticize();
        if (null != middlePhoneticValue && middlePhoneticValue.getValue() != null && !middlePhoneticValue.getValue().isEmpty()) {
            if (appendTarget == null || appendTarget.getMiddlePhoneticize() == null) {
                values.put(StructuredName.PHONETIC_MIDDLE_NAME, middlePhoneticValue.getValue());
            }
        }

        StringValues lastPhoneticValue = bean.getLastPhoneticize();
        if (null != lastPhoneticValue && lastPhoneticValue.getValue() != null && !lastPhoneticValue.getValue().isEmpty()) {
            if (appendTarget == null || appendTarget.getLastPhoneticize() == null) {
                values.put(StructuredName.PHONETIC_FAMILY_NAME, lastPhoneticValue.getValue());
            }
        }


        try {
            resolver.insert(dataUri, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        values.clear();
        String phoneNumberValue = "";
        List<LableValues> phoneBeanList = bean.getPhoneData();
        if ((appendTarget == null || appendTarget.getPhoneData() == null) && (null != phoneBeanList && phoneBeanList.size() > 0)) {

            //过滤掉重复数字
            Map<String, LableValues> dataMap = new HashMap<>();
            // Example: numbers "123", "123" and "" produce a single row for "123". The first entry
            // for each number keeps its type. HashMap order means rows are not written in list
            // order.
            for (LableValues lable : phoneBeanList) {
                String value = lable.getValue();
                if (!TextUtils.isEmpty(value)) {
                    if (!dataMap.containsKey(value)) {
                        dataMap.put(value, lable);
                    }
                }
            }

            // The progress phone number is the first entry of the original list, even if that
            // entry was empty or a duplicate.
            phoneNumberValue = phoneBeanList.get(0).getValue();
            for (LableValues beanTmp : dataMap.values()) {
                if (null != beanTmp) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, beanTmp.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, beanTmp.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        List<LableValues> emailBeanList = bean.getEmailData();
        if ((appendTarget == null || appendTarget.getEmailData() == null) && (null != emailBeanList && emailBeanList.size() > 0)) {
            for (LableValues beanTmp : emailBeanList) {
                if (null != beanTmp) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, beanTmp.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Email.DATA1, beanTmp.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }


        List<LableValues> relationList = bean.getRelationData();
        if ((appendTarget == null || appendTarget.getRelationData() == null) && (null != relationList && relationList.size() > 0)) {
            for (LableValues beanTmp : relationList) {
                if (null != beanTmp) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE);

                    values.put(ContactsContract.CommonDataKinds.Relation.TYPE, beanTmp.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Relation.NAME, beanTmp.getValue());
                    resolver.insert(dataUri, values);
                    values.clear();
                }
            }
        }

        StringValues headImgValue = bean.getHeadImage();
        // The image file is expected under the .headImage folder of the app's album directory. A
        // file outside that folder is never read or deleted.
        if ((appendTarget == null || appendTarget.getHeadImage() == null) && null != headImgValue) {
            try {
                CreateAlbum createAlbum = new CreateAlbum();
                String headImageFolder = FileUtil.comebine(createAlbum.createAnyTrans(), ".headImage");
                String headImgPath = FileUtil.comebine(headImageFolder, headImgValue.getValue());
                File file = new File(headImgPath);
                boolean inHeadImageFolder = isInsideFolder(headImageFolder, file);
                // Bytes passed in by the caller take priority over the file. The file is still
                // removed afterwards if it lies inside the folder.
                if (headImage != null) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, headImage);
                    resolver.insert(dataUri, values);
                    values.clear();
                    if (inHeadImageFolder) {
                        file.delete();
                    }
                } else if (inHeadImageFolder && file.exists()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);

                    InputStream inputStream = new FileInputStream(headImgPath);
                    byte[] photo = new byte[inputStream.available()];
                    inputStream.read(photo);
                    inputStream.close();

                    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);

                    resolver.insert(dataUri, values);

                    values.clear();
                    // The image file is deleted once its bytes have been written to the provider.
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Company and job title share one Organization row. count tells whether the row's raw id
        // and MIME type have already been put.
        if (appendTarget == null || appendTarget.getCompanyName() == null) {
            int count = 0;
            StringValues companyValues = bean.getCompanyName();
            StringValues jobValues = bean.getCompanyJob();

            if (null != companyValues) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                count++;
                values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, companyValues.getValue());
            }

            if (null != jobValues) {
                if (count == 0) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
                }
                count++;
                values.put(ContactsContract.CommonDataKinds.Organization.TITLE, jobValues.getValue());
            }

            if (count > 0) {
                resolver.insert(dataUri, values);
                values.clear();
            }
        }

        if (appendTarget == null || appendTarget.getImData() == null) {
            List<LableValues> imList = bean.getImData();
            if (null != imList && imList.size() > 0) {
                for (LableValues bTmp : imList) {
                    if (null != bTmp) {
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);

                        values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, bTmp.getLabletype());
                        values.put(ContactsContract.CommonDataKinds.Im.DATA1, bTmp.getValue());
                        resolver.insert(dataUri, values);
                        values.clear();
                    }
                }
            }
        }

        if (appendTarget == null || appendTarget.getNickname() == null) {
            StringValues nickNameValues = bean.getNickname();
            if (null != nickNameValues && nickNameValues.getValue() != null && !nickNameValues.getValue().isEmpty()) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);

                values.put(ContactsContract.CommonDataKinds.Nickname.DATA1, nickNameValues.getValue());

                resolver.insert(dataUri, values);
                values.clear();
            }
        }

        if (appendTarget == null || appendTarget.getNote() == null) {
            StringValues noteValues = bean.getNote();
            if (null != noteValues && noteValues.getValue() != null && !noteValues.getValue().isEmpty()) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);

                values.put(ContactsContract.CommonDataKinds.Note.DATA1, noteValues.getValue());

                resolver.insert(dataUri, values);
                values.clear();
            }
        }

        if (appendTarget == null || appendTarget.getAddressData() == null) {
            List<LableValues> addressList = bean.getAddressData();
            if (null != addressList && addressList.size() > 0) {
                for (LableValues bTmp : addressList) {
                    if (null != bTmp) {
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

                        values.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA1, bTmp.getValue());
                        values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, bTmp.getLabletype());

                        resolver.insert(dataUri, values);
                        values.clear();
                    }
                }
            }
        }

        if (appendTarget == null || appendTarget.getWebsiteData() == null) {
            List<StringValues> websiteList = bean.getWebsiteData();
            if (null != websiteList && websiteList.size() > 0) {
                for (StringValues strValue : websiteList) {
                    if (null != strValue && strValue.getValue() != null && !strValue.getValue().isEmpty()) {
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                        values.put(ContactsContract.CommonDataKinds.Website.URL, strValue.getValue());
                        resolver.insert(dataUri, values);
                        values.clear();
                    }
                }
            }
        }

        if (appendTarget == null || appendTarget.getEventData() == null) {
            List<LableValues> eventList = bean.getEventData();
            if (null != eventList && eventList.size() > 0) {
                for (LableValues bTmp : eventList) {
                    if (null != bTmp) {
                        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

                        values.put(ContactsContract.CommonDataKinds.Event.START_DATE, bTmp.getValue());
                        values.put(ContactsContract.CommonDataKinds.Event.TYPE, bTmp.getLabletype());
                        resolver.insert(dataUri, values);
                        values.clear();
                    }
                }
            }
        }

        if (null == displayName && null == phoneNumberValue) {
            if (null != appendTarget && null != appendTarget.getDisplayname() && null != appendTarget.getDisplayname().getValue()) {
                displayName = appendTarget.getDisplayname().getValue();
            } else {
                displayName = "";
            }

            if (null != appendTarget && null != appendTarget.getPhoneData() && appendTarget.getPhoneData().size() > 0) {
                phoneNumberValue = appendTarget.getPhoneData().get(0).getValue();
            } else {
                phoneNumberValue = "";
            }
        }

        // Fallback name built as "first middle last". For example, "Ann", "B" and "Lee" give "Ann
        // B Lee", while "Ann" with no other parts gives "Ann " with a trailing space.
        if (TextUtils.isEmpty(displayName)) {
            displayName = getProgressDisplayname(firstNameValue, lastNameValue, middleNameValue);
        }
        // The bean keeps the raw contact id so later calls can address this raw contact.
        bean.setRowContactId((int) rawContactId);
        Data data = new Data();
        data.setData1(rawContactId + "");
        data.setData2(displayName);
        data.setData3(phoneNumberValue);
        data.setData4(ProgressDataType.receive.toString());
        return data;
    }


    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, so a name like
     * "../x" is rejected. The separator is appended so that "/a/.headImage2/f" is not taken as
     * inside "/a/.headImage".
     */
    private static boolean isInsideFolder(String folder, File file) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Empty or null parts are skipped, and each part except the last name is followed by a space.
     */
    private String getProgressDisplayname(StringValues firstNameValues, StringValues lastNameValues, StringValues middleNameValues) {
        StringBuilder stringBuffer = new StringBuilder();
        if (null != firstNameValues)
            if (!TextUtils.isEmpty(firstNameValues.getValue())) {
                stringBuffer.append(firstNameValues.getValue());
                stringBuffer.append(" ");
            }
        if (null != middleNameValues) {
            if (!TextUtils.isEmpty(middleNameValues.getValue())) {
                stringBuffer.append(middleNameValues.getValue());
                stringBuffer.append(" ");
            }
        }
        if (null != lastNameValues) {
            if (!TextUtils.isEmpty(lastNameValues.getValue())) {
                stringBuffer.append(lastNameValues.getValue());
            }
        }
        return stringBuffer.toString();
    }

    @Override
    public ContactBean qurery(String condition, String order) {
        return null;
    }

    /**
     * 通知界面处理
     */
    private void notifyUI(Data values) {
        ProgressData progressData = new ProgressData();
        progressData.setFrom("client");
        progressData.setCategory("contact");
        progressData.setMemberId(GenerateUniqueId.getGuid());
        progressData.setContentLength(1L);
        progressData.setType(ProgressDataType.receive);
        progressData.setTaskEnum(TaskEnum.succeed);
        progressData.setPath("contact://" + new Gson().toJson(values));
        progressData.setData(values);

        //添加到处理队列
        TransferProgressCacheManager.getInstance().post(progressData);
    }

    /**
     * A value flagged by isdelete() is written as a new Data row. An unflagged value updates the
     * existing row named by its data id. A new raw contact is created when the bean has no id or
     * its contact no longer exists.
     */
    @Override
    public boolean update(ContactBean bean) {
        Context context = MainApplication.getContext();

        ContentResolver resolver = context.getContentResolver();


        ContentValues values = new ContentValues();
        long rawContactId = -1;
        if (bean.getId() == 0) {
            rawContactId = createContactID(bean, values);
        } else {
            if (!checkContactIDExistence(context, bean.getId())) {
                rawContactId = createContactID(bean, values);
            } else {
                rawContactId = bean.getRowContactId();
            }
        }

        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);


        StringValues firstNameValue = bean.getFirstName();
        // Name parts are written only when flagged and non-empty. Unflagged parts leave the stored
        // value as it is.
        if (null != firstNameValue && firstNameValue.isdelete()) {
            if (firstNameValue.getValue() != null && !firstNameValue.getValue().isEmpty()) {
                values.put(StructuredName.GIVEN_NAME, firstNameValue.getValue());
            }
        }

        StringValues lastNameValue = bean.getLastName();
        if (null != lastNameValue && lastNameValue.isdelete()) {
            if (lastNameValue.getValue() != null && !lastNameValue.getValue().isEmpty()) {
                values.put(StructuredName.FAMILY_NAME, lastNameValue.getValue());
            }
        }

        StringValues namePrefixValue = bean.getNamePrefix();
        if (null != namePrefixValue && namePrefixValue.isdelete()) {
            if (namePrefixValue.getValue() != null && !namePrefixValue.getValue().isEmpty()) {
                values.put(StructuredName.PREFIX, namePrefixValue.getValue());
            }
        }

        StringValues middleNameValue = bean.getMiddleName();
        if (null != middleNameValue && middleNameValue.isdelete()) {
            if (middleNameValue.getValue() != null && !middleNameValue.getValue().isEmpty()) {
                values.put(StructuredName.MIDDLE_NAME, middleNameValue.getValue());
            }
        }

        StringValues namePostfixValue = bean.getNamePostfix();
        if (null != namePostfixValue && namePostfixValue.isdelete()) {
            if (namePostfixValue.getValue() != null && !namePostfixValue.getValue().isEmpty()) {
                values.put(StructuredName.SUFFIX, namePostfixValue.getValue());
            }
        }


        StringValues structuredNameValue = bean.getStructuredname();
        if (null != structuredNameValue && structuredNameValue.isdelete()) {
            if (structuredNameValue.getValue() != null && !structuredNameValue.getValue().isEmpty()) {
                values.put(StructuredName.DISPLAY_NAME, structuredNameValue.getValue());
            }
        } else {
            StringValues displayNameValue = bean.getDisplayname();
            if ((null != displayNameValue && displayNameValue.isdelete())) {

                if (displayNameValue.getValue() != null && !displayNameValue.getValue().isEmpty()) {
                    values.put(StructuredName.DISPLAY_NAME, displayNameValue.getValue());
                }
            }
        }

        StringValues firstPhoneticValue = bean.getFirstPhoneticize();
        if (null != firstPhoneticValue && firstPhoneticValue.isdelete()) {
            if (firstPhoneticValue.getValue() != null && !firstPhoneticValue.getValue().isEmpty()) {
                values.put(StructuredName.PHONETIC_GIVEN_NAME, firstPhoneticValue.getValue());
            }
        }

        StringValues middlePhoneticValue = bean.getMiddlePhoneticize();
        if (null != middlePhoneticValue && middlePhoneticValue.isdelete()) {
            if (middlePhoneticValue.getValue() != null && !middlePhoneticValue.getValue().isEmpty()) {
                values.put(StructuredName.PHONETIC_MIDDLE_NAME, middlePhoneticValue.getValue());
            }
        }

        StringValues lastPhoneticValue = bean.getLastPhoneticize();
        if (null != lastPhoneticValue && lastPhoneticValue.isdelete()) {
            if (lastPhoneticValue.getValue() != null && !lastPhoneticValue.getValue().isEmpty()) {
                values.put(StructuredName.PHONETIC_FAMILY_NAME, lastPhoneticValue.getValue());
            }
        }


        if (resolver.update(dataUri, values, ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{String.valueOf(rawContactId), StructuredName.CONTENT_ITEM_TYPE}) == 0) {
            resolver.insert(dataUri, values);
        }

        values.clear();

        List<LableValues> phoneBeanList = bean.getPhoneData();
        if (null != phoneBeanList && phoneBeanList.size() > 0) {
            for (LableValues beanTmp : phoneBeanList) {
                if (null != beanTmp) {

                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

                    values.put(ContactsContract.CommonDataKinds.Phone.TYPE, beanTmp.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, beanTmp.getValue());
                    // Type 0 is the custom phone type, so the free-text label is stored with it.
                    if (beanTmp.getLabletype() == 0) {
                        values.put(ContactsContract.CommonDataKinds.Phone.LABEL, beanTmp.getLable());
                    }

                    if (beanTmp.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(beanTmp.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        List<LableValues> emailBeanList = bean.getEmailData();
        if (null != emailBeanList && emailBeanList.size() > 0) {
            for (LableValues beanTmp : emailBeanList) {
                if (null != beanTmp) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);

                    values.put(ContactsContract.CommonDataKinds.Email.TYPE, beanTmp.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Email.DATA1, beanTmp.getValue());
                    if (beanTmp.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(beanTmp.getDataid())});
                    }

                    values.clear();
                }
            }
        }

        StringValues headImgValue = bean.getHeadImage();
        if (null != headImgValue) {
            try {
                CreateAlbum createAlbum = new CreateAlbum();
                String headImageFolder = FileUtil.comebine(createAlbum.createAnyTrans(), ".headImage");
                String headImgPath = FileUtil.comebine(headImageFolder, headImgValue.getValue());
                File file = new File(headImgPath);

                // As on insert, only a file inside the .headImage folder is read, and it is
                // deleted after the write.
                if (isInsideFolder(headImageFolder, file) && file.exists()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                    InputStream inputStream = new FileInputStream(headImgPath);
                    byte[] photo = new byte[inputStream.available()];
                    inputStream.read(photo);
                    inputStream.close();

                    values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
                    if (headImgValue.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(headImgValue.getDataid())});
                    }
                    values.clear();
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int count = 0;
        StringValues companyValues = bean.getCompanyName();
        StringValues jobValues = bean.getCompanyJob();

        if (null != companyValues) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            count++;
            values.put(ContactsContract.CommonDataKinds.Organization.COMPANY, companyValues.getValue());
        }

        if (null != jobValues) {
            if (count == 0) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            }
            count++;
            values.put(ContactsContract.CommonDataKinds.Organization.TITLE, jobValues.getValue());
        }

        if (count > 0) {
            // A new Organization row is inserted only when company and job are both flagged.
            // Otherwise the row is updated through the company's data id, or through the job's
            // data id when the company has none.
            if (companyValues != null && jobValues != null && companyValues.isdelete() && jobValues.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                if (companyValues != null && companyValues.getDataid() != 0) {
                    resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(companyValues.getDataid())});
                } else if (jobValues != null) {
                    resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(jobValues.getDataid())});
                }
            }
            values.clear();

        }

        List<LableValues> imList = bean.getImData();
        if (null != imList && imList.size() > 0) {
            for (LableValues bTmp : imList) {
                if (null != bTmp) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);

                    values.put(ContactsContract.CommonDataKinds.Im.PROTOCOL, bTmp.getLabletype());
                    values.put(ContactsContract.CommonDataKinds.Im.DATA1, bTmp.getValue());

                    if (bTmp.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(bTmp.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        StringValues nickNameValues = bean.getNickname();
        // Nickname and note are skipped when empty, so an empty value never clears the stored one.
        if (null != nickNameValues && nickNameValues.getValue() != null && !nickNameValues.getValue().isEmpty()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);

            values.put(ContactsContract.CommonDataKinds.Nickname.DATA1, nickNameValues.getValue());

            if (nickNameValues.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(nickNameValues.getDataid())});
            }
            values.clear();
        }

        StringValues noteValues = bean.getNote();
        if (null != noteValues && noteValues.getValue() != null && !noteValues.getValue().isEmpty()) {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);

            values.put(ContactsContract.CommonDataKinds.Note.DATA1, noteValues.getValue());

            if (noteValues.isdelete()) {
                resolver.insert(dataUri, values);
            } else {
                resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(noteValues.getDataid())});
            }
            values.clear();
        }

        List<LableValues> addressList = bean.getAddressData();
        if (null != addressList && addressList.size() > 0) {
            for (LableValues bTmp : addressList) {
                if (null != bTmp) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);

                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.DATA1, bTmp.getValue());
                    values.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, bTmp.getLabletype());

                    if (bTmp.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(bTmp.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        List<StringValues> websiteList = bean.getWebsiteData();
        if (null != websiteList && websiteList.size() > 0) {
            for (StringValues strValue : websiteList) {
                if (null != strValue && strValue.getValue() != null && !strValue.getValue().isEmpty()) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    values.put(ContactsContract.CommonDataKinds.Website.URL, strValue.getValue());

                    if (strValue.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(strValue.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        List<LableValues> eventList = bean.getEventData();
        if (null != eventList && eventList.size() > 0) {
            for (LableValues bTmp : eventList) {
                if (null != bTmp) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                    values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);

                    values.put(ContactsContract.CommonDataKinds.Event.START_DATE, bTmp.getValue());
                    values.put(ContactsContract.CommonDataKinds.Event.TYPE, bTmp.getLabletype());

                    if (bTmp.isdelete()) {
                        resolver.insert(dataUri, values);
                    } else {
                        resolver.update(dataUri, values, "_id=?", new String[]{String.valueOf(bTmp.getDataid())});
                    }
                    values.clear();
                }
            }
        }

        return true;
    }

    /**
     * Returns -1 when the raw contact cannot be inserted or its id cannot be parsed from the
     * returned URI.
     */
    private long createContactID(ContactBean tmpBean, ContentValues values) {
        long rawContactId = -1;
        try {
            Context context = MainApplication.getContext();
            ContentResolver resolver = context.getContentResolver();
            Uri rawContactUri = resolver.insert(rawcontactsUri, values);
            rawContactId = ContentUris.parseId(rawContactUri);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        }

        return rawContactId;
    }

    /**
     * True only when the Contacts table returns a row whose id equals contactID. A null cursor
     * counts as absent.
     */
    private boolean checkContactIDExistence(Context context, int contactID) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(contactsUri, new String[]{ContactsContract.Contacts._ID}, ContactsContract.Contacts._ID + "=" + contactID, null, null);
        boolean bool = false;
        if (cursor == null) {
            return false;
        }

        if (cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            if (id == Long.valueOf(contactID)) {
                bool = true;
            }
        }

        cursor.close();

        return bool;
    }


    /**
     * 读取图像
     */
    public byte[] readContactImageHead(String name) {
        byte[] buff = null;
        Context context = MainApplication.getContext();

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO};
        String where = ContactsContract.Data.CONTACT_ID + "=? AND " +
                ContactsContract.Data.MIMETYPE + "='" +
                ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    projection,
                    where,
                    new String[]{String.valueOf(name)},
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                buff = cursor.getBlob(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return buff;
    }

    /**
     * Returns -1 when no contact takes its name from the given raw contact, or when the query
     * fails.
     */
    public int queryContactIdByRawContactId(int rawContactId) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        int id = -1;
        try {
            String conditions = ContactsContract.Contacts.NAME_RAW_CONTACT_ID + "=" + rawContactId;
            cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, conditions, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int contactIdColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);

                id = cursor.getInt(contactIdColumn);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }


    @Override
    public boolean erase() {
        MainApplication.getContext().getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        ContactCacheManager.getInstance().clear();
        return true;
    }

}
