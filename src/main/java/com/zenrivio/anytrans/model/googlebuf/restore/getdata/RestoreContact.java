/*
 * Restores contacts from a parsed device message by turning each IMBContact into a ContactBean and
 * inserting it through ContactOperaDb, one contact at a time. Repeated protobuf label-value lists
 * become lists of LableValues or StringValues. The single name, company and job fields become
 * StringValues. A head image is written to a JPEG file in the external cache, and its path is
 * stored on the bean. insertData returns true once every contact has been handled.
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import android.text.TextUtils;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.LableValues;
import com.zenrivio.anytrans.bean.StringValues;
import com.zenrivio.anytrans.db.ContactOperaDb;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RestoreContact extends IRestore {
    @Override
    protected boolean insertData(IMBDeviceOuterClass.IMBDevice iMBDevice) {
        List<IMBDeviceOuterClass.IMBContact> contactslist = iMBDevice.getContactList();
        for (IMBDeviceOuterClass.IMBContact imbcontact : contactslist) {
            //联系人
            ContactBean contact = new ContactBean();
            // The protobuf contact id is used both as the bean id and as the file name of the head
            // image.
            contact.setId(imbcontact.getCId());
            //电话号
            List<LableValues> phonveData = new ArrayList<LableValues>();
            List<IMBDeviceOuterClass.IMBLabelValue> phoneDataList = imbcontact.getCPhoneNumberList();
            for (IMBDeviceOuterClass.IMBLabelValue labelValue : phoneDataList) {
                LableValues lableValues = new LableValues();
                lableValues.setValue(labelValue.getValue());
                lableValues.setDataid(labelValue.getDataId());
                lableValues.setLable(labelValue.getLabel());
                lableValues.setLabletype(labelValue.getLabelType());
                phonveData.add(lableValues);
            }
            contact.setPhoneData(phonveData);
            //邮箱
            List<LableValues> emailData = new ArrayList<LableValues>();
            List<IMBDeviceOuterClass.IMBLabelValue> emailDataList = imbcontact.getCEmailList();
            for (IMBDeviceOuterClass.IMBLabelValue labelValue : emailDataList) {
                LableValues lableValues = new LableValues();
                lableValues.setValue(labelValue.getValue());
                lableValues.setDataid(labelValue.getDataId());
                lableValues.setLable(labelValue.getLabel());
                lableValues.setLabletype(labelValue.getLabelType());
                emailData.add(lableValues);
            }
            contact.setEmailData(emailData);

            //imdata
            List<LableValues> imData = new ArrayList<LableValues>();
            List<IMBDeviceOuterClass.IMBLabelValue> imdataList = imbcontact.getCIMList();
            for (IMBDeviceOuterClass.IMBLabelValue labelValue : imdataList) {
                LableValues lableValues = new LableValues();
                lableValues.setValue(labelValue.getValue());
                lableValues.setDataid(labelValue.getDataId());
                lableValues.setLable(labelValue.getLabel());
                lableValues.setLabletype(labelValue.getLabelType());
                imData.add(lableValues);
            }

            contact.setImData(imData);
            // Birthdays and other dates share one event list, with birthdays first, so only their
            // labels and label types tell the two kinds apart.
            List<LableValues> eventData = new ArrayList<LableValues>();
            List<IMBDeviceOuterClass.IMBLabelValue> birthdayList = imbcontact.getCBirthdayList();
            for (IMBDeviceOuterClass.IMBLabelValue labelValue : birthdayList) {
                LableValues lableValues = new LableValues();
                lableValues.setValue(labelValue.getValue());
                lableValues.setDataid(labelValue.getDataId());
                lableValues.setLable(labelValue.getLabel());
                lableValues.setLabletype(labelValue.getLabelType());
                eventData.add(lableValues);
            }
            List<IMBDeviceOuterClass.IMBLabelValue> dateList = imbcontact.getCDateList();
            for (IMBDeviceOuterClass.IMBLabelValue labelValue : dateList) {
                LableValues lableValues = new LableValues();
                lableValues.setValue(labelValue.getValue());
                lableValues.setDataid(labelValue.getDataId());
                lableValues.setLable(labelValue.getLabel());
                lableValues.setLabletype(labelValue.getLabelType());
                eventData.add(lableValues);
            }
            contact.setEventData(eventData);
            //address
            List<LableValues> addressData = new ArrayList<LableValues>();
            List<IMBDeviceOuterClass.IMBContact.Address> addressList = imbcontact.getCAddressList();
            // Each address becomes one LableValues whose value is the full address text.
            for (IMBDeviceOuterClass.IMBContact.Address labelValue : addressList) {

                LableValues lableValues = new LableValues();
                //如果ALLAddress空的话，就把细节地址都合并起来作为ALLAddress。
                String allAddress= labelValue.getAllAddress();
                // Example: street "1 Main St", city "Springfield", region "IL", postal code
                // "62701" and country "US" give "1 Main St", then "Springfield, IL 62701", then
                // "US" on three lines.
                if(TextUtils.isEmpty(allAddress)){
                    allAddress=StringUtils.format("%1$s\n%2$s, %3$s %4$s\n%5$s",labelValue.getStreet(),labelValue.getCity(),labelValue.getRegion(),labelValue.getPostalCode(),labelValue.getCountry());
                }
                lableValues.setValue(allAddress);
                lableValues.setDataid(labelValue.getDataId());
                lableValues.setLable(labelValue.getLabel());
                lableValues.setLabletype(labelValue.getLabelType());
                addressData.add(lableValues);
            }
            contact.setAddressData(addressData);
            //relation
            List<LableValues> relationData = new ArrayList<LableValues>();
            List<IMBDeviceOuterClass.IMBLabelValue> relationList = imbcontact.getCRelationList();
            // Relation entries carry value, data id and label type. No label is set on them.
            for (IMBDeviceOuterClass.IMBLabelValue labelValue : relationList) {
                LableValues lableValues = new LableValues();
                lableValues.setValue(labelValue.getValue());
                lableValues.setDataid(labelValue.getDataId());
                lableValues.setLabletype(labelValue.getLabelType());
                relationData.add(lableValues);
            }
            contact.setRelationData(relationData);
            //website
            List<StringValues> websiteData = new ArrayList<StringValues>();
            List<IMBDeviceOuterClass.IMBLabelValue> websiteList = imbcontact.getCWebsiteList();
            for (IMBDeviceOuterClass.IMBLabelValue labelValue : websiteList) {
                StringValues lableValues = new StringValues();
                lableValues.setValue(labelValue.getValue());
                lableValues.setDataid(labelValue.getDataId());
                lableValues.setLable(labelValue.getLabel());
                lableValues.setLabletype(labelValue.getLabelType());
                websiteData.add(lableValues);
            }
            contact.setWebsiteData(websiteData);
            // Generated protobuf getters return a default instance for an unset message field, so
            // these single-value copies get empty values instead of null.
            StringValues displayname = new StringValues();
            displayname.setLabletype(imbcontact.getCFullName().getLabelType());
            displayname.setLable(imbcontact.getCFullName().getLabel());
            displayname.setDataid(imbcontact.getCFullName().getDataId());
            displayname.setValue(imbcontact.getCFullName().getValue());
            contact.setDisplayname(displayname);
            StringValues companyname = new StringValues();
            companyname.setLabletype(imbcontact.getCCompany().getLabelType());
            companyname.setLable(imbcontact.getCCompany().getLabel());
            companyname.setDataid(imbcontact.getCCompany().getDataId());
            companyname.setValue(imbcontact.getCCompany().getValue());
            contact.setCompanyName(companyname);

            StringValues companyJob = new StringValues();
            companyJob.setLabletype(imbcontact.getCJob().getLabelType());
            companyJob.setLable(imbcontact.getCJob().getLabel());
            companyJob.setDataid(imbcontact.getCJob().getDataId());
            companyJob.setValue(imbcontact.getCJob().getValue());
            contact.setCompanyJob(companyJob);

            StringValues nickname = new StringValues();
            nickname.setLabletype(imbcontact.getCNickName().getLabelType());
            nickname.setLable(imbcontact.getCNickName().getLabel());
            nickname.setDataid(imbcontact.getCNickName().getDataId());
            nickname.setValue(imbcontact.getCNickName().getValue());
            contact.setNickname(nickname);

            StringValues firstName = new StringValues();
            firstName.setLabletype(imbcontact.getCFirstName().getLabelType());
            firstName.setLable(imbcontact.getCFirstName().getLabel());
            firstName.setDataid(imbcontact.getCFirstName().getDataId());
            firstName.setValue(imbcontact.getCFirstName().getValue());
            contact.setFirstName(firstName);

            StringValues middleName = new StringValues();
            middleName.setLabletype(imbcontact.getCMiddleName().getLabelType());
            middleName.setLable(imbcontact.getCMiddleName().getLabel());
            middleName.setDataid(imbcontact.getCMiddleName().getDataId());
            middleName.setValue(imbcontact.getCMiddleName().getValue());
            contact.setMiddleName(middleName);

            StringValues lastName = new StringValues();
            lastName.setLabletype(imbcontact.getCLastName().getLabelType());
            lastName.setLable(imbcontact.getCLastName().getLabel());
            lastName.setDataid(imbcontact.getCLastName().getDataId());
            lastName.setValue(imbcontact.getCLastName().getValue());
            contact.setLastName(lastName);

            // Because protobuf getters return a default instance when the image is unset, the
            // length check below is what decides whether a file is written.
            if(imbcontact.getCHeadImage()!=null){
                StringValues headImg = new StringValues();
                // The image is written to <external cache>/contact/thumbnail/<contact id>.jpg.
                String cacheDir=MainApplication.getContext().getExternalCacheDir().getAbsolutePath();
                String outPath = cacheDir + "/contact/thumbnail/";
                File imgFile = new File(outPath);
                // mkdirs also creates any missing parent directories of the thumbnail folder.
                if (!imgFile.exists()) {
                    imgFile.mkdirs();
                }
                byte[]imgData=imbcontact.getCHeadImage().getData().toByteArray();
                // Only non-empty image data creates a file and sets the head image. Otherwise the
                // bean keeps no head image.
                if(imgData!=null&&imgData.length>0){
                    FileUtil.saveFile(outPath+imbcontact.getCId()+".jpg",imgData);
                    headImg.setValue(outPath+imbcontact.getCId()+".jpg");
                    contact.setHeadImage(headImg);
                }
            }
            // Each contact is inserted as soon as it is built, so contacts inserted before a later
            // failure stay inserted.
            new ContactOperaDb().insert(contact);
        }
        return true;
    }
}
