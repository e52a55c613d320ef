package com.zenrivio.protocol.response.transfer;

/**
 * Answer carrying allow and groupId. allow stays false until setAllow is called, the same default
 * as in TransferAsk.
 */
public class TransferAnswer
{
    private boolean allow;

    private String groupId;

    /**
     * @return the allow
     */
    public boolean isAllow()
    {
        return allow;
    }

    /**
     * @param allow
     *            the allow to set
     */
    public void setAllow(boolean allow)
    {
        this.allow = allow;
    }

    /**
     * @return the groupId
     */
    public String getGroupId()
    {
        return groupId;
    }

    /**
     * @param groupId
     *            the groupId to set
     */
    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }
}
