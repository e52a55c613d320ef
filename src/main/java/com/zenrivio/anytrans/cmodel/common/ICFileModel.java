/*
 * Contract for file-browsing models: file listing and album listing returned through consumers,
 * deletion, thumbnail streams, file lists by path, and transfer with progress callbacks and
 * cancellation. statistical defaults to null for implementations that keep no counts.
 */
package com.zenrivio.anytrans.cmodel.common;

import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.file.FileListRequestData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public interface ICFileModel<T> {

    void list(FileListRequestData fileListRequestData, IConsumer<T> consumer);

    void albumList(IConsumer<Collection<BucketResponseData>> consumer);

    void delete(DeleteRequestModel deleteItem);

    InputStream thumbnail(String finalPath);

    List<FileMetaData> getFileList(String path);

    void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> list, IConsumer<ProgressData> progressDataIConsumer);

    /**
     * 停止传输
     */
    void cancelTransfer();

    default StatisticalResult statistical(){
        return null;
    }
}
