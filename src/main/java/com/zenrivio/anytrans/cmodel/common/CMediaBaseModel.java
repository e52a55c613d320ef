/*
 * Base for media models that records a cancel request in a flag, which subclasses can read through
 * isCancel.
 */
package com.zenrivio.anytrans.cmodel.common;

public abstract class CMediaBaseModel<T> implements ICMediaModel<T> {
    protected boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    @Override
    public void cancelTransfer() {
        cancel = true;
    }

}
