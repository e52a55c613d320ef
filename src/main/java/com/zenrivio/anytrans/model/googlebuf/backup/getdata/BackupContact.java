/*
 * Reads every stored contact through ContactOperaDb and serializes them as one protobuf IMBDevice,
 * which it returns as an in-memory stream. getContact walks each ContactBean once. It turns the
 * multi-valued lists (addresses, emails, events, IMs, phones, relations, websites) into repeated
 * Address or IMBLabelValue messages. It turns the single-valued parts (photo, job, note, nickname,
 * display name, company) into one IMBLabelValue each. The ContactOperaDb instance that lists the
 * contacts is also used for each photo's bytes, so the query and the image reads run in sequence
 * on one object. The whole result is built in memory before any byte is returned.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBContact;
import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBLabelValue;
import com.zenrivio.anytrans.bean.ContactBean;
import com.zenrivio.anytrans.bean.LableValues;
import com.zenrivio.anytrans.bean.StringValues;
import com.zenrivio.anytrans.db.ContactOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupContact {
    /**
     * Builds the full contact payload in one pass and returns a ByteArrayInputStream over the
     * serialized bytes, so the caller reads a complete snapshot, and memory grows with the number
     * of contacts and the size of their photos. Protobuf builder setters reject null, which is why
     * each string read from a bean is replaced by an empty string when it is null.
     */
    public InputStream getContact() {


        ContactOperaDb db = new ContactOperaDb();
        // The returned list is iterated without a null check, so queryAll must return a list; an
        // empty one yields an IMBDevice with no contacts.
        List<ContactBean> contactBeans = db.queryAll();
        List<IMBContact> contactList = new ArrayList<>();

                for (ContactBean contactBean : contactBeans) {
                    // A fresh list is made for each contact so one contact's addresses never carry
                    // into the next.
                    List<IMBContact.Address> addresses = new ArrayList<>();
                    List<LableValues> addressValues = contactBean.getAddressData();
                    if(addressValues != null) {
                        for (LableValues addressContent : contactBean.getAddressData()) {
                            // Every part starts empty, so an address with no value, or one the
                            // pattern cannot split, still gives a valid message with blank fields.
                            String street = "";
                            String city = "";
                            String region = "";
                            String zipcode = "";
                            String country = "";

                            if (addressContent.getValue() != null) {
                                // street \n city, region postal-code \n country
                                String regEx = "(.*?)\n(.*?), (.*?) (.*?)\n(.*?)";
                                // Without DOTALL, '.' stops at line breaks, so each group stays
                                // inside one line. Trace for the lines "1 Main St" / "Springfield,
                                // IL 62704" / "USA": street is "1 Main St", city is "Springfield",
                                // region is "IL" (the text up to the first space after the comma)
                                // and zipcode is "62704" (the rest of that line). The lazy last
                                // group matches nothing, so country is left empty.
                                Matcher matcher = Pattern.compile(regEx).matcher(addressContent.getValue());
                                if (matcher.find()) {
                                    street = matcher.group(1);
                                    city = matcher.group(2);
                                    region = matcher.group(3);
                                    zipcode = matcher.group(4);
                                    country = matcher.group(5);
                                } else {
                                    // When the text lacks the street line followed by a "city,
                                    // region zip" line, the whole value, line breaks included, is
                                    // kept as the street.
                                    street = addressContent.getValue();
                                }
                                // Country comes from the third line whenever the steps above left
                                // it empty. In the trace above, the split gives three lines and
                                // country becomes "USA". With two lines or fewer it stays empty.
                                // This also runs after the no-match branch, where the street
                                // already holds the whole text.
                                if(country.length() == 0) {
                                    String[] addressStr = addressContent.getValue().split("\n");
                                    if (addressStr.length > 2) {
                                        country = addressStr[2];
                                    }
                                }
                            }

                            // Street, city, region, zipcode and country are never null here: they
                            // are either match groups that took part in the match or the empty
                            // defaults. Only the label needs a guard against null.
                            IMBContact.Address address = IMBContact.Address.newBuilder().setDataId(addressContent.getDataid())
                                    .setLabel(addressContent.getLable() == null ? "" : addressContent.getLable())
                                    .setLabelType(addressContent.getLabletype())
                                    .setStreet(street)
                                    .setCity(city)
                                    .setCountry(country)
                                    .setRegion(region)
                                    .setPostalCode(zipcode)
                                    .build();
                            addresses.add(address);
                        }
                    }

                    // Emails, events, IMs, phones and relations share one mapping: dataId, label,
                    // label type and value go into an IMBLabelValue. A null label or value becomes
                    // an empty string, and a null list is treated as having no entries.
                    List<IMBLabelValue> emails = new ArrayList<>();
                    if(contactBean.getEmailData()!=null){
                        for (LableValues email : contactBean.getEmailData()) {
                            IMBLabelValue emailValue = IMBLabelValue.newBuilder().setDataId(email.getDataid())
                                    .setLabel(email.getLable() == null ? "" : email.getLable())
                                    .setLabelType(email.getLabletype())
                                    .setValue(email.getValue() == null ? "" : email.getValue())
                                    .build();
                            emails.add(emailValue);
                        }
                    }

                    // Events end up in the contact's CDate field when the contact is built below.
                    List<IMBLabelValue> events = new ArrayList<>();
                    if(contactBean.getEventData() != null) {
                        for (LableValues event : contactBean.getEventData()) {
                            IMBLabelValue eventValue = IMBLabelValue.newBuilder().setDataId(event.getDataid())
                                    .setLabel(event.getLable() == null ? "" : event.getLable())
                                    .setLabelType(event.getLabletype())
                                    .setValue(event.getValue() == null ? "" : event.getValue())
                                    .build();
                            events.add(eventValue);
                        }
                    }

                    List<IMBLabelValue> ims = new ArrayList<>();
                    if(contactBean.getImData() != null) {
                        for (LableValues im : contactBean.getImData()) {
                            IMBLabelValue imValue = IMBLabelValue.newBuilder().setDataId(im.getDataid())
                                    .setLabel(im.getLable() == null ? "" : im.getLable())
                                    .setLabelType(im.getLabletype())
                                    .setValue(im.getValue() == null ? "" : im.getValue())
                                    .build();
                            ims.add(imValue);
                        }
                    }

                    List<IMBLabelValue> phoneNumbers = new ArrayList<>();
                    if(contactBean.getPhoneData() != null) {
                        for (LableValues phone : contactBean.getPhoneData()) {
                            IMBLabelValue phoneValue = IMBLabelValue.newBuilder().setDataId(phone.getDataid())
                                    .setLabel(phone.getLable() == null ? "" : phone.getLable())
                                    .setLabelType(phone.getLabletype())
                                    .setValue(phone.getValue() == null ? "" : phone.getValue())
                                    .build();
                            phoneNumbers.add(phoneValue);
                        }
                    }

                    List<IMBLabelValue> relations = new ArrayList<>();
                    if(contactBean.getRelationData() != null) {
                        for (LableValues relation : contactBean.getRelationData()) {
                            IMBLabelValue relationValue = IMBLabelValue.newBuilder().setDataId(relation.getDataid())
                                    .setLabel(relation.getLable() == null ? "" : relation.getLable())
                                    .setLabelType(relation.getLabletype())
                                    .setValue(relation.getValue() == null ? "" : relation.getValue())
                                    .build();
                            relations.add(relationValue);
                        }
                    }

                    // Websites arrive as StringValues instead of LableValues but are mapped field
                    // for field in the same way.
                    List<IMBLabelValue> websites = new ArrayList<>();
                    if(contactBean.getWebsiteData() != null) {
                        for (StringValues website : contactBean.getWebsiteData()) {
                            IMBLabelValue websiteValue = IMBLabelValue.newBuilder().setDataId(website.getDataid())
                                    .setLabel(website.getLable() == null ? "" : website.getLable())
                                    .setLabelType(website.getLabletype())
                                    .setValue(website.getValue() == null ? "" : website.getValue())
                                    .build();
                            websites.add(websiteValue);
                        }
                    }

                    // Each single-valued part stays null when the bean has none, and the contact
                    // builder below puts an empty IMBLabelValue in its place.
                    IMBLabelValue image = null;
                    if (contactBean.getHeadImage() != null) {
                        // The photo bytes are read separately, keyed by the contact id turned into
                        // a string. A null result is sent as an empty byte array so copyFrom
                        // always gets an array. The bean's head image supplies only the value and
                        // label fields.
                        byte[] bytes = db.readContactImageHead("" + contactBean.getId());
                        image = IMBLabelValue.newBuilder().setValue(contactBean.getHeadImage().getValue() == null ? "" : contactBean.getHeadImage().getValue())
                                .setLabelType(contactBean.getHeadImage().getLabletype())
                                .setLabel(contactBean.getHeadImage().getLable() == null ? "" : contactBean.getHeadImage().getLable())
                                .setDataId(contactBean.getHeadImage().getDataid())
                                .setData(ByteString.copyFrom(bytes == null ? new byte[0] : bytes))
                                .build();
                    }

                    IMBLabelValue job = null;
                    if (contactBean.getCompanyJob() != null) {
                        job = IMBLabelValue.newBuilder().setValue(contactBean.getCompanyJob().getValue() == null ? "" : contactBean.getCompanyJob().getValue())
                                .setLabelType(contactBean.getCompanyJob().getLabletype())
                                .setLabel(contactBean.getCompanyJob().getLable() == null ? "" : contactBean.getCompanyJob().getLable())
                                .setDataId(contactBean.getCompanyJob().getDataid())
                                .build();
                    }

                    IMBLabelValue note = null;
                    if (contactBean.getNote() != null) {
                        note = IMBLabelValue.newBuilder().setValue(contactBean.getNote().getValue() == null ? "" : contactBean.getNote().getValue())
                                .setLabelType(contactBean.getNote().getLabletype())
                                .setLabel(contactBean.getNote().getLable() == null ? "" : contactBean.getNote().getLable())
                                .setDataId(contactBean.getNote().getDataid())
                                .build();
                    }

                    IMBLabelValue nickName = null;
                    if (contactBean.getNickname() != null) {
                        nickName = IMBLabelValue.newBuilder().setValue(contactBean.getNickname().getValue() == null ? "" : contactBean.getNickname().getValue())
                                .setLabelType(contactBean.getNickname().getLabletype())
                                .setLabel(contactBean.getNickname().getLable() == null ? "" : contactBean.getNickname().getLable())
                                .setDataId(contactBean.getNickname().getDataid())
                                .build();
                    }

                    IMBLabelValue displayName = null;
                    if (contactBean.getDisplayname() != null) {
                        displayName = IMBLabelValue.newBuilder().setValue(contactBean.getDisplayname().getValue() == null ? "" : contactBean.getDisplayname().getValue())
                                .setLabelType(contactBean.getDisplayname().getLabletype())
                                .setLabel(contactBean.getDisplayname().getLable() == null ? "" : contactBean.getDisplayname().getLable())
                                .setDataId(contactBean.getDisplayname().getDataid())
                                .build();
                    }
                    IMBLabelValue company = null;
                    if (contactBean.getCompanyName() != null) {
                        company = IMBLabelValue.newBuilder().setValue(contactBean.getCompanyName().getValue() == null ? "" : contactBean.getCompanyName().getValue())
                                .setLabelType(contactBean.getCompanyName().getLabletype())
                                .setLabel(contactBean.getCompanyName().getLable() == null ? "" : contactBean.getCompanyName().getLable())
                                .setDataId(contactBean.getCompanyName().getDataid())
                                .build();
                    }

                    // The id and raw contact id identify the record. Events go into CDate and the
                    // display name into CFullName. Each missing single-valued part becomes
                    // IMBLabelValue.newBuilder().build(), an empty instance, because the message
                    // setters do not accept null.
                    IMBContact contact = IMBContact.newBuilder().setCId(contactBean.getId())
                            .setCRawId(contactBean.getRowContactId())
                            .addAllCAddress(addresses)
                            .addAllCEmail(emails)
                            .addAllCDate(events)
                            .addAllCIM(ims)
                            .addAllCPhoneNumber(phoneNumbers)
                            .addAllCRelation(relations)
                            .addAllCWebsite(websites)
                            .setCCompany(company == null ? IMBLabelValue.newBuilder().build() : company)
                            .setCFullName(displayName == null ? IMBLabelValue.newBuilder().build() : displayName)
                            .setCNickName(nickName == null ? IMBLabelValue.newBuilder().build() : nickName)
                            .setCNote(note == null ? IMBLabelValue.newBuilder().build() : note)
                            .setCJob(job == null ? IMBLabelValue.newBuilder().build() : job)
                            .setCHeadImage(image == null ? IMBLabelValue.newBuilder().build() : image)
                            .build();
                    contactList.add(contact);
                }

        // All contacts go into the contact field of a single IMBDevice, and its other fields stay
        // unset.
        IMBDevice imbDevice = IMBDevice.newBuilder().addAllContact(contactList).build();

         // toByteArray serializes the whole message at once; the returned stream only reads that
         // array.
         return new ByteArrayInputStream(imbDevice.toByteArray());
    }
}
