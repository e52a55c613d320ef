package com.zenrivio.anytrans.model.transfer;

import com.google.gson.Gson;
import com.zenrivio.anytrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.connection.BuildConnectionData;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * The receiving half of a phone-to-phone transfer: /transferask hands a peer's offer to the screen
 * (MainActivity asks the user and answers), /transferanswer brings the peer's answer to an offer of
 * this phone, /getgrouptask starts sending a group cached for the phone that scanned its QR code.
 */
public class TransferPairModel extends BaseModel {

    @Override
    public ResponseData request(RequestData data) {
        String method = data.getParameters().get("method");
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

    private ResponseData transferAsk(RequestData data) {
        ResponseData responseData = new ResponseData();
        TransferAsk transferAsk = FastTransJson.fromToJson(data.getJson(), TransferAsk.class);
        if (transferAsk == null || transferAsk.getWifiConnectionData() == null
                || transferAsk.getDownloadDatas() == null || transferAsk.getDownloadDatas().isEmpty()) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        EventBusSendMsg.post(transferAsk);
        return ok(responseData);
    }

    /**
     * A refusal fails the group; an accepted contact group is done at once, because the contacts
     * travelled inside the offer.
     */
    private ResponseData transferAnswer(RequestData data) {
        ResponseData responseData = new ResponseData();
        TransferAnswer transferAnswer = FastTransJson.fromToJson(data.getJson(), TransferAnswer.class);
        if (transferAnswer == null || transferAnswer.getGroupId() == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        if (transferAnswer.isAllow()) {
            TransferProgressCacheManager.getInstance().updateContactGroupProgressDataStateToSucceed(transferAnswer.getGroupId());
        } else {
            TransferProgressCacheManager.getInstance().changeGroupState(transferAnswer.getGroupId(), 3);
        }
        EventBusSendMsg.post(transferAnswer);
        return ok(responseData);
    }

    private ResponseData getGroupTask(RequestData data) {
        ResponseData responseData = new ResponseData();
        HotspotData hotspotData = FastTransJson.fromToJson(data.getJson(), HotspotData.class);
        if (hotspotData == null || hotspotData.getWifiConnectionData() == null) {
            BuildErrorMessage.parameters(responseData, new Gson());
            return responseData;
        }
        WifiConnectionData caller = hotspotData.getWifiConnectionData();
        caller.setUpdateTime(System.currentTimeMillis());
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(caller);
        SelectFilesManager.getInstance().localPhoneSendAsk(hotspotData.getGroupId(), caller);
        HotspotData own = new HotspotData();
        own.setGroupId(hotspotData.getGroupId());
        own.setWifiConnectionData(new BuildConnectionData().getWithoutService());
        responseData.createJson(new Gson().toJson(own));
        return responseData;
    }

    private ResponseData ok(ResponseData responseData) {
        ResultRespData resultRespData = new ResultRespData();
        resultRespData.setCode(200);
        resultRespData.setMsg("ok");
        return responseData.createJson(FastTransJson.toJson(resultRespData));
    }
}
