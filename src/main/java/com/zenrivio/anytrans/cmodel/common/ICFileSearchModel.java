/*
 * Contract for search models that deliver results of type T through a consumer and can stop a
 * running search, delete items and transfer.
 */
package com.zenrivio.anytrans.cmodel.common;

import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.request.file.FileSearchData;

public interface ICFileSearchModel<T> {
    void search(FileSearchData fileSearchData, IConsumer<T> consumer);

    void stopSearch();

    void delete(DeleteRequestModel deleteItem);

    void transfer();
}
