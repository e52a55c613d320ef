/*
 * Five plain constants, with no fields or methods of their own.
 */
package com.zenrivio.anytrans.googlefirebase.cloud;

public enum AddDrive {
    guide,
    tab,
    backup,//备份
    upload,
    setting
}
