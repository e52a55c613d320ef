/*
 * Contract for media models: paged listing and album listing returned through consumers, deletion,
 * cancellation, and transfer with progress callbacks. thumbnail and statistical default to null,
 * and the transfer overload that takes a type does nothing by default.
 */
package com.zenrivio.anytrans.cmodel.common;

import android.graphics.Bitmap;

import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.Collection;
import java.util.List;

public interface ICMediaModel<T> {
    void list(PageQueryRequestModel pageQueryModel, IConsumer<T> consumer);
    /**
     * 获取相册
     *
     * @param bucketConsumer
     */
    void albumList(IConsumer<Collection<BucketResponseData>> bucketConsumer);

    /**
     * 删除
     *
     * @param deleteItem
     */
    void delete(DeleteRequestModel deleteItem);

    /**
     * 取消传输
     */
    void cancelTransfer();

    /**
     * Returns null by default, so callers must handle a missing bitmap from models that do not
     * override it.
     */
    default Bitmap thumbnail(String path, int width, int height) {
        return null;
    }

    void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> list, IConsumer<ProgressData> progressDataIConsumer);

    /**
     * The default does nothing, so the call with a type is silently dropped unless an
     * implementation overrides it.
     */
    default void transfer(TaskCommonInfo taskCommonInfo, List<TransferEntity> list, IConsumer<ProgressData> progressDataIConsumer, String type) {
    }

    /**
     * Null by default, so callers must treat null as no figures rather than as zero.
     */
    default StatisticalResult statistical(){
        return null;
    }
}
