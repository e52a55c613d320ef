/*
 * A request body listing the permissions as PermissionItemRequestData entries. The setter and
 * getter share the caller's list reference, and the list is null until it is set.
 */
package com.zenrivio.protocol.request.permission;

import java.util.List;

public class PermissionRequestData {
    private List<PermissionItemRequestData> permissions;

    public List<PermissionItemRequestData> getPermissions() {
        return permissions;
    }

    public void setPermissions(final List<PermissionItemRequestData> permissions) {
        this.permissions = permissions;
    }
}
