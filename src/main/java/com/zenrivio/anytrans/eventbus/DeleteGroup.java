package com.zenrivio.anytrans.eventbus;

/**
 * A transfer group was deleted by the user.
 */
public class DeleteGroup {
    private String groupId;

    public DeleteGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
