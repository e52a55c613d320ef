/*
 * Holds the integer request codes 1000, 1001 and 1002, which are distinct from each other.
 */
package com.zenrivio.anytrans.model.permission;

public class PermissionRequesCode {
    /**
     * 请求码
     */
    public static final int setSMSDefaultCode = 1000;
    public static final int resetSMSDefaultCode = 1001;

    public static final int requestSecondarySdcard = 1002;
}
