/*
 * Registers three routes on PermissionModel. Each key is its method name with a slash, except
 * /permissionsettings, which lowercases permissionSettings.
 */
package com.zenrivio.serverlib.model.filtermap;

import com.zenrivio.serverlib.model.ReflectClassMethod;

import java.util.Map;

@SuppressWarnings({"unused"})
public class PermissionFilterMap implements IFilterMap {
    @Override
    public void map(Map<String, ReflectClassMethod> map) {
        ReflectClassMethod checkpermission = new ReflectClassMethod();
        checkpermission.setClassName("com.zenrivio.anytrans.model.permission.PermissionModel");
        checkpermission.setMethod("checkpermission");
        map.put("/checkpermission", checkpermission);

        ReflectClassMethod permissionSettings = new ReflectClassMethod();
        permissionSettings.setClassName("com.zenrivio.anytrans.model.permission.PermissionModel");
        permissionSettings.setMethod("permissionSettings");
        // The key is all lowercase while the method name is camel case, and matching is
        // case-sensitive, so a client must send /permissionsettings exactly.
        map.put("/permissionsettings", permissionSettings);

        ReflectClassMethod checksecondarysdcardsettings = new ReflectClassMethod();
        checksecondarysdcardsettings.setClassName("com.zenrivio.anytrans.model.permission.PermissionModel");
        checksecondarysdcardsettings.setMethod("checksecondarysdcardsettings");
        map.put("/checksecondarysdcardsettings", checksecondarysdcardsettings);
    }
}
