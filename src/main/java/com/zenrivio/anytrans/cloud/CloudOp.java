/*
 * Transfer direction that selects the upload or download table, queue and page.
 */
package com.zenrivio.anytrans.cloud;

public enum CloudOp {

    upload,

    download,
}
