/*
 * Upload state kept in CloudUploadTitleEntity; its two constants are described below.
 */
package com.zenrivio.anytrans.viewmodel.cloud;

public enum  UploadType {
    /**
     * 上传中
     */
    uploading,
    /**
     * 已上传
     */
    uploaded
}
