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
 * The receiving side of CTransferFileModel: the peer cancelled a transfer (/transfercancel) or
 * asks this phone to download failed files again (/transferretry).
 */
public class TransferFileModel extends BaseModel {

    @Override
    public ResponseData request(RequestData data) {
        String method = data.getParameters().get("method");
        if (method == null) {
            return null;
        }
        switch (method) {
            case "transfercancel":
                return transferCancel(data);
            case "transferretry":
                return transferRetry(data);
        }
        return null;
    }

    /**
     * The peer's cancel: the affected history rows are marked cancelled and their downloads stop.
     */
    private ResponseData transferCancel(RequestData data) {
        TransferCancelData cancelData = FastTransJson.fromToJson(data.getJson(), TransferCancelData.class);
        if (cancelData == null) {
            return parametersError();
        }
        new CTransferFileModel().syncDB(true, cancelData, null);
        return result(200, "ok");
    }

    /**
     * retryWork gives 0 when downloads were queued again, -1 when the sender's address is
     * unknown and -2 when no failed file matches; the last two are answered with an error code.
     */
    private ResponseData transferRetry(RequestData data) {
        TransferRetryData retryData = FastTransJson.fromToJson(data.getJson(), TransferRetryData.class);
        if (retryData == null) {
            return parametersError();
        }
        int code = PhoneTransferService.retryWork(retryData);
        if (code == 0) {
            return result(200, "ok");
        }
        ResponseData responseData = new ResponseData();
        if (code == -2) {
            BuildErrorMessage.notFound(responseData, new Gson());
        } else {
            BuildErrorMessage.parameters(responseData, new Gson(), "unknown device");
        }
        return responseData;
    }

    private ResponseData result(int code, String msg) {
        ResultRespData result = new ResultRespData();
        result.setCode(code);
        result.setMsg(msg);
        ResponseData responseData = new ResponseData();
        responseData.createJson(FastTransJson.toJson(result));
        return responseData;
    }

    private ResponseData parametersError() {
        ResponseData responseData = new ResponseData();
        BuildErrorMessage.parameters(responseData, new Gson());
        return responseData;
    }
}
