/*
 * Lists and counts documents by asking FileSearchModel for files of one search kind. list passes
 * internalList through RxJavaUtil.syncRun and hands the found metadata to the caller's consumer.
 * statistical builds the same kind of search request but calls countSync and returns its result
 * directly. The kind used by list comes from each PageQueryRequestModel, while statistical uses
 * the kind given to the constructor, so the two can differ. Album listing, deletion and transfer
 * have empty bodies here.
 */
package com.zenrivio.anytrans.cmodel.document;

import com.zenrivio.anytrans.cmodel.common.CMediaBaseModel;
import com.zenrivio.anytrans.cmodel.common.StatisticalResult;
import com.zenrivio.anytrans.cmodel.common.TransferEntity;
import com.zenrivio.anytrans.model.file.FileSearchModel;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.view.viewinterface.DeleteRequestModel;
import com.zenrivio.anytrans.view.viewinterface.PageQueryRequestModel;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.file.FileSearchData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CDocumentModel extends CMediaBaseModel<List<FileMetaData>> {
    /**
     * Search type sent by statistical only; list takes its type from the request model instead.
     */
    private String searchKind;

    public CDocumentModel(String searchKind) {
        this.searchKind = searchKind;
    }

    @Override
    public void list(PageQueryRequestModel requestModel, IConsumer<List<FileMetaData>> consumer) {
        RxJavaUtil<List<FileMetaData>> rxJavaUtil = new RxJavaUtil<>();
        // The producer lambda forwards internalList's result to rxConsumer, and the result lambda
        // passes it on to the caller; both skip null consumers.
        rxJavaUtil.syncRun(requestModel, (p, rxConsumer) -> {
                    internalList(requestModel, data -> {
                        if (rxConsumer != null) {
                            rxConsumer.accept(data);
                        }
                    });
                }
                , (List<FileMetaData> r) -> {
                    if (consumer != null) {
                        consumer.accept(r);
                    }
                }
        );
    }


    private void internalList(PageQueryRequestModel requestModel, IConsumer<List<FileMetaData>> consumer) {
        FileSearchData requestData = new FileSearchData();
        // A new GUID per call gives each search its own session id.
        requestData.setSessionId(GenerateUniqueId.getGuid());
        requestData.setStart("0");
        requestData.setCount("1000000");
        requestData.setType(requestModel.getSearchKind());
        FileSearchModel fileSearchModel = new FileSearchModel();
        fileSearchModel.search(requestData, responseData -> {
            if (consumer == null) {
                return;
            }
            // A null response becomes an empty ArrayList rather than null; a present response
            // passes getDatas() through as it is.
            if (responseData != null) {
                consumer.accept(responseData.getDatas());
            } else {
                consumer.accept(new ArrayList<>());
            }
        });

    }

    @Override
    public void albumList(IConsumer<Collection<BucketResponseData>> consumer) {
    }

    @Override
    public StatisticalResult statistical() {
        FileSearchData requestData = new FileSearchData();
        requestData.setSessionId(GenerateUniqueId.getGuid());
        requestData.setStart("0");
        requestData.setCount("1000000");
        requestData.setType(searchKind);
        FileSearchModel fileSearchModel = new FileSearchModel();
        // Returns countSync's StatisticalResult unchanged.
        return fileSearchModel.countSync(requestData);
    }

    @Override
    public void delete(DeleteRequestModel requestModel) {

    }


    @Override
    public void transfer(TaskCommonInfo targetInfo, List<TransferEntity> transferEntities, IConsumer<ProgressData> consumer) {

    }
}
