package com.zenrivio.anytrans.bean;

/**
 * One value of a contact, such as a name part or a website. dataid is the id of its row in the
 * contacts data table; lable and labletype are the provider's label and type for it.
 */
public class StringValues {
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
