package com.zenrivio.anytrans.model.transfer;

import com.google.gson.Gson;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.connection.BuildConnectionData;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * The receiving side of CTransferPairModel: another phone asks to send files (/transferask),
 * answers this phone's ask (/transferanswer) or hands over its group task (/getgrouptask).
 */
public class TransferPairModel extends BaseModel {

    @Override
    public ResponseData request(RequestData data) {
        String method = data.getParameters().get("method");
        if (method == null) {
            return null;
        }
        switch (method) {
            case "transferask":
                return transferAsk(data);
            case "transferanswer":
                return transferAnswer(data);
            case "getgrouptask":
                return getGroupTask(data);
        }
        return null;
    }

    /**
     * MainActivity shows the ask, or takes it at once when the sender marked it allowed.
     */
    private ResponseData transferAsk(RequestData data) {
        TransferAsk transferAsk = FastTransJson.fromToJson(data.getJson(), TransferAsk.class);
        if (transferAsk == null || transferAsk.getWifiConnectionData() == null) {
            return parametersError();
        }
        EventBusSendMsg.post(transferAsk);
        return ok();
    }

    private ResponseData transferAnswer(RequestData data) {
        TransferAnswer transferAnswer = FastTransJson.fromToJson(data.getJson(), TransferAnswer.class);
        if (transferAnswer == null) {
            return parametersError();
        }
        EventBusSendMsg.post(transferAnswer);
        return ok();
    }

    /**
     * Keeps the sender as an online device and replies with this phone's connection info for the
     * same group.
     */
    private ResponseData getGroupTask(RequestData data) {
        HotspotData other = FastTransJson.fromToJson(data.getJson(), HotspotData.class);
        if (other == null || other.getWifiConnectionData() == null) {
            return parametersError();
        }
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(other.getWifiConnectionData());
        SelectFilesManager.getInstance().localPhoneSendAsk(other.getGroupId(), other.getWifiConnectionData());
        HotspotData own = new HotspotData();
        own.setGroupId(other.getGroupId());
        own.setWifiConnectionData(new BuildConnectionData().getWithoutService());
        ResponseData responseData = new ResponseData();
        responseData.createJson(FastTransJson.toJson(own));
        return responseData;
    }

    private ResponseData ok() {
        ResultRespData result = new ResultRespData();
        result.setCode(200);
        result.setMsg("ok");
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
