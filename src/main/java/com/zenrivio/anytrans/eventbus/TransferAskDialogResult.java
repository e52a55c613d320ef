/*
 * Pairs an allow flag with a group id string. Allow defaults to false and groupId to null, so an
 * unset result reads as not allowed.
 */
package com.zenrivio.anytrans.eventbus;

public class TransferAskDialogResult {

    /**
     * 是否允许传输
     */
    private boolean allow;
    /**
     * 传输的组ID
     */
    private String groupId;

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
