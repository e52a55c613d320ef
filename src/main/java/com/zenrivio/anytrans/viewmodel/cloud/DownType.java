/*
 * Download state kept in CloudDownTitleEntity; its two constants are described below.
 */
package com.zenrivio.anytrans.viewmodel.cloud;

public enum DownType {
    /**
     * 下载中
     */
    downing,
    /**
     * 已下载
     */
    downed
}
