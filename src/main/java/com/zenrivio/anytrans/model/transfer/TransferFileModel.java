package com.zenrivio.anytrans.model.transfer;

import com.google.gson.Gson;
import com.zenrivio.anytrans.cmodel.transfer.CTransferFileModel;
import com.zenrivio.anytrans.daemonservice.PhoneTransferService;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * A peer's cancel (/transfercancel) or retry (/transferretry) of files of a phone-to-phone transfer.
 */
public class TransferFileModel extends BaseModel {

    @Override
    public ResponseData request(RequestData data) {
        String method = data.getParameters().get("method");
        switch (method) {
            case "transfercancel":
                return transferCancel(data);
            case "transferretry":
                return transferRetry(data);
        }
        return null;
    }

    private ResponseData transferCancel(RequestData data) {
        ResponseData responseData = new ResponseData();
        TransferCancelData cancelData = FastTransJson.fromToJson(data.getJson(), TransferCancelData.class);
        if (cancelData == null || cancelData.getGroupId() == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        new CTransferFileModel().syncDB(true, cancelData, null);
        return result(responseData, 200, "ok");
    }

    /**
     * Answers 200 when the download starts again, 404 when the peer or the file is unknown here.
     */
    private ResponseData transferRetry(RequestData data) {
        ResponseData responseData = new ResponseData();
        TransferRetryData retryData = FastTransJson.fromToJson(data.getJson(), TransferRetryData.class);
        if (retryData == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        if (PhoneTransferService.retryWork(retryData) != 0) {
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        return result(responseData, 200, "ok");
    }

    private ResponseData result(ResponseData responseData, int code, String msg) {
        ResultRespData resultRespData = new ResultRespData();
        resultRespData.setCode(code);
        resultRespData.setMsg(msg);
        return responseData.createJson(FastTransJson.toJson(resultRespData));
    }
}
