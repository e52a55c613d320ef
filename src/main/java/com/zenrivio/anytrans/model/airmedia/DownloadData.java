/*
 * Holds a list of DownloadItemData entries, which is read and replaced as a whole through its
 * getter and setter.
 */
package com.zenrivio.anytrans.model.airmedia;

import java.util.List;

public class DownloadData {
    private List<DownloadItemData> downloadItemDatas;

    public List<DownloadItemData> getDownloadItemDatas() {
        return downloadItemDatas;
    }

    public void setDownloadItemDatas(List<DownloadItemData> downloadItemDatas) {
        this.downloadItemDatas = downloadItemDatas;
    }
}
