/*
 * Handles an incoming contact transfer request from another phone. It makes sure the transfer
 * screen is showing and accepts the request on the sender. Once the answer call calls back, it
 * records the device, the session and each download entry as a received contact transfer.
 */
package com.zenrivio.anytrans.cmodel.contact;

import android.app.Activity;
import android.content.Intent;

import com.zenrivio.anytrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.anytrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.PhoneTransferActivityOpenMessage;
import com.zenrivio.anytrans.view.transfer.PhoneTransferGroupActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import java.util.List;

public class PhoneTransferContact {

    /**
     * Requests with no download entries are ignored, and no answer is sent to the sender.
     */
    public void receiveContact(Activity context, TransferAsk transferAsk) {
        List<DownloadData> list = transferAsk.getDownloadDatas();
        if (list == null || list.size() == 0)
            return;
        // The transfer screen is opened only when SelectFilesManager reports none open for the
        // sender's device. The event-bus message is posted before the activity starts.
        if (!SelectFilesManager.getInstance().transferUIOpened(transferAsk.getWifiConnectionData().getDeviceId())) {
            PhoneTransferActivityOpenMessage phoneTransferActivityOpenMessage = new PhoneTransferActivityOpenMessage();
            EventBusSendMsg.post(phoneTransferActivityOpenMessage);
            Intent intent = new Intent(context, PhoneTransferGroupActivity.class);
            context.startActivity(intent);
        }
        WifiConnectionData wifiConnectionData = transferAsk.getWifiConnectionData();
        CTransferPairModel cTransferPairModel = new CTransferPairModel();
        TransferAnswer transferAnswer = new TransferAnswer();
        transferAnswer.setGroupId(transferAsk.getGroupId());
        // The answer always allows the transfer, is tagged with the request's group id, and is
        // sent to the sender's IP.
        transferAnswer.setAllow(true);
        // The integer passed back is not examined, so the records are written whatever it holds,
        // using the totals and entries from the original request.
        cTransferPairModel.transferAnswer(wifiConnectionData.getIp(), transferAnswer, integer -> {
            //要在这写记录，所以之类需要写记录
            WriteTransferRecord writeTransferRecord = new WriteTransferRecord();
            writeTransferRecord.writeDeviceRecord(wifiConnectionData);
            writeTransferRecord.writeSessionRecord(ProgressDataType.receive, transferAsk.getGroupId(), transferAsk.getTotalCount(), transferAsk.getTotalSize(), "contact", wifiConnectionData);
            writeTransferRecord.writeTransferHistoryRecord(ProgressDataType.receive, "contact", transferAsk.getGroupId(), transferAsk.getDownloadDatas());
        });
    }

}
