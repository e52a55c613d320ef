package com.zenrivio.anytrans.bean;

/**
 * A contact on the contact screens; select marks it as chosen. Its JSON still reads as a
 * ContactBean.
 */
public class ContactViewBean extends ContactBean {
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
