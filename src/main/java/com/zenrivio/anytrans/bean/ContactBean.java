/*
 * Carries one contact's data as a plain mutable holder with no logic beyond paired getters and
 * setters. Single-valued parts such as name pieces, company, note and head image are each one
 * StringValues. Repeated parts such as phones, emails, addresses, IM, events and relations are
 * lists of LableValues, and websites are a list of StringValues. Nothing is validated or copied,
 * so each field holds exactly what its last setter passed.
 */
package com.zenrivio.anytrans.bean;

import java.util.List;

public class ContactBean {
    /**
     * Two separate integer ids, both 0 until set; this class never links or derives one from the
     * other.
     */
    private int id;
    private int rowContactId;
    /**
     * Each StringValues field stays null until its setter is called, so readers must handle a
     * missing name part.
     */
    private StringValues namePrefix;
    private StringValues firstName, lastName;
    private StringValues namePostfix;
    private StringValues middleName;
    private StringValues companyName,companyJob;
    private StringValues firstPhoneticize;
    private StringValues middlePhoneticize;
    private StringValues lastPhoneticize;
    private StringValues headImage;
    private StringValues nickname;

    /**
     * Backs the boolean property read by isImage() and written by setImage(); it is false unless
     * set.
     */
    private boolean isImage;

    public StringValues getNickname() {
        return nickname;
    }

    /**
     * Stores the reference as given; passing null clears the nickname.
     */
    public void setNickname(StringValues nickname) {
        this.nickname = nickname;
    }

    /**
     * The list fields start as null, not empty, so a contact with no entries may give either null
     * or an empty list, depending on what was set.
     */
    private List<LableValues> relationData;
    private List<LableValues> eventData;
    private StringValues displayname;
    private List<LableValues> imData;
    private List<LableValues> phoneData;
    private List<LableValues> addressData;
    private List<StringValues> websiteData;
    private StringValues note;
    private StringValues structuredname;
    private List<LableValues> emailData;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRowContactId() {
        return rowContactId;
    }

    public void setRowContactId(int rowContactId) {
        this.rowContactId = rowContactId;
    }

    public StringValues getDisplayname() {
        return displayname;
    }

    public void setDisplayname(StringValues displayname) {
        this.displayname = displayname;
    }

    public StringValues getNote() {
        return note;
    }

    public void setNote(StringValues note) {
        this.note = note;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this bean.
     */
    public List<LableValues> getPhoneData() {
        return phoneData;
    }

    /**
     * Keeps the caller's list reference, so later edits to that list show through getPhoneData().
     */
    public void setPhoneData(List<LableValues> phoneData) {
        this.phoneData = phoneData;
    }

    public StringValues getStructuredname() {
        return structuredname;
    }

    public void setStructuredname(StringValues structuredname) {
        this.structuredname = structuredname;
    }

    public List<LableValues> getEmailData() {
        return emailData;
    }

    public void setEmailData(List<LableValues> emailData) {
        this.emailData = emailData;
    }

    /**
     * Websites are a list of plain StringValues, unlike the other repeated fields, which hold
     * LableValues.
     */
    public List<StringValues> getWebsiteData() {
        return websiteData;
    }

    public void setWebsiteData(List<StringValues> websiteData) {
        this.websiteData = websiteData;
    }

    public List<LableValues> getImData() {
        return imData;
    }

    public void setImData(List<LableValues> imData) {
        this.imData = imData;
    }

    public List<LableValues> getAddressData() {
        return addressData;
    }

    public void setAddressData(List<LableValues> addressData) {
        this.addressData = addressData;
    }

    public List<LableValues> getEventData() {
        return eventData;
    }

    public void setEventData(List<LableValues> eventData) {
        this.eventData = eventData;
    }

    public List<LableValues> getRelationData() {
        return relationData;
    }

    public void setRelationData(List<LableValues> relationData) {
        this.relationData = relationData;
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * Paired with isImage(), which under JavaBeans naming makes a property called image, not
     * isImage.
     */
    public void setImage(boolean image) {
        isImage = image;
    }

    public StringValues getFirstName() {
        return firstName;
    }

    public void setFirstName(StringValues firstName) {
        this.firstName = firstName;
    }

    public StringValues getLastName() {
        return lastName;
    }

    public void setLastName(StringValues lastName) {
        this.lastName = lastName;
    }

    public StringValues getNamePrefix() {
        return namePrefix;
    }

    public void setNamePrefix(StringValues namePrefix) {
        this.namePrefix = namePrefix;
    }

    public StringValues getNamePostfix() {
        return namePostfix;
    }

    public void setNamePostfix(StringValues namePostfix) {
        this.namePostfix = namePostfix;
    }

    public StringValues getMiddleName() {
        return middleName;
    }

    public void setMiddleName(StringValues middleName) {
        this.middleName = middleName;
    }

    public StringValues getCompanyName() {
        return companyName;
    }

    public void setCompanyName(StringValues companyName) {
        this.companyName = companyName;
    }

    public StringValues getCompanyJob() {
        return companyJob;
    }

    public void setCompanyJob(StringValues companyJob) {
        this.companyJob = companyJob;
    }

    public StringValues getFirstPhoneticize() {
        return firstPhoneticize;
    }

    public void setFirstPhoneticize(StringValues firstPhoneticize) {
        this.firstPhoneticize = firstPhoneticize;
    }

    public StringValues getMiddlePhoneticize() {
        return middlePhoneticize;
    }

    public void setMiddlePhoneticize(StringValues middlePhoneticize) {
        this.middlePhoneticize = middlePhoneticize;
    }

    public StringValues getLastPhoneticize() {
        return lastPhoneticize;
    }

    public void setLastPhoneticize(StringValues lastPhoneticize) {
        this.lastPhoneticize = lastPhoneticize;
    }

    public StringValues getHeadImage() {
        return headImage;
    }

    public void setHeadImage(StringValues headImage) {
        this.headImage = headImage;
    }
}
