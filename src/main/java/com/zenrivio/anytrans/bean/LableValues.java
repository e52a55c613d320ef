package com.zenrivio.anytrans.bean;

/**
 * One labelled value of a contact, such as a phone number, e-mail, address or date. dataid is the
 * id of its row in the contacts data table; labletype is the provider's type and lable the custom
 * label used when the type is custom (0).
 */
public class LableValues {
    private int dataid;
    private String value;
    private String lable;
    private int labletype;
    private boolean isdelete;

    public int getDataid() {
        return dataid;
    }

    public void setDataid(int dataid) {
        this.dataid = dataid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getLabletype() {
        return labletype;
    }

    public void setLabletype(int labletype) {
        this.labletype = labletype;
    }

    /**
     * True marks a value to be written as a new data row; false updates the row that dataid
     * names.
     */
    public boolean isdelete() {
        return isdelete;
    }
}
