/*
 * Contract for deleting several media items in one call, with the outcome passed to a consumer.
 */
package com.zenrivio.anytrans.cmodel.common;

import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;

public interface IMediaBatchModel<T> {
    void deleteBatch(DeleteRequestModel deleteItem, IConsumer<T> consumer);
}
