/*
 * Declares an empty class with no fields or methods.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

public class BackupZip {

}
