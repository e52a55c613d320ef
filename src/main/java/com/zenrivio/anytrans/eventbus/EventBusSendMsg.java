/*
 * Gives each event type its own static post overload on the default greenrobot EventBus, so the
 * compiler picks the overload from the argument's declared type. Most overloads post normally,
 * reaching only the subscribers registered at that moment. A set of others post sticky: the bus
 * also keeps the latest event of that type, so a subscriber that registers later with sticky
 * delivery still receives it. Every method is named post, so only the method body shows which
 * delivery a type gets. The MusicPlayEventMessage overload also updates the floating view before
 * it posts.
 */
package com.zenrivio.anytrans.eventbus;

import com.zenrivio.anytrans.model.connection.WaitTrustTimeOut;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.CloudUploadProgressData;
import com.zenrivio.protocol.GroupProgressData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.protocol.request.transfer.HotspotData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.cloud.CloudToken;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.elmevio.floatingview.EnFloatingView;
import com.elmevio.floatingview.FloatingView;

import org.greenrobot.eventbus.EventBus;

import welbezo.basicmodel.LoginResult;

/**
 * @description: 发送消息的类
 */
public class EventBusSendMsg {

    /**
     * A plain post reaches only subscribers registered now, on threads chosen by each subscriber's
     * thread mode. In the default posting mode the handler runs on the caller's thread before post
     * returns.
     */
    public static void post(ConnectEventMessage connectEventMessage) {
        EventBus.getDefault().post(connectEventMessage);
    }

    public static void post(WhatsAppMessage whatsAppMessage) {
        EventBus.getDefault().post(whatsAppMessage);
    }

    public static void post(ContactPermission contactPermission) {
        EventBus.getDefault().post(contactPermission);
    }

    public static void post(DeleteGroup deleteGroup) {
        EventBus.getDefault().post(deleteGroup);
    }

    public static void post(KeepScreen keepScreen) {
        EventBus.getDefault().post(keepScreen);
    }

    public static void post(PhoneToPhoneMode phoneToPhoneMode) {
        EventBus.getDefault().post(phoneToPhoneMode);
    }

    public static void post(TransferAskDialogResult transferAskDialogResult) {
        EventBus.getDefault().post(transferAskDialogResult);
    }

    public static void post(RefreshHomeMessage refreshHomeMessage) {
        EventBus.getDefault().post(refreshHomeMessage);
    }

    public static void post(ScanQRCodeResult scanQRCodeResult) {
        EventBus.getDefault().post(scanQRCodeResult);
    }

    public static void post(HotSportPair hotSportPair) {
        EventBus.getDefault().post(hotSportPair);
    }

    public static void post(HotSportConnecting hotSportConnecting) {
        EventBus.getDefault().post(hotSportConnecting);
    }

    public static void post(OpenHotSport openHotSport) {
        EventBus.getDefault().post(openHotSport);
    }

    public static void post(HotSportConnectFailed hotSportConnectFailed) {
        EventBus.getDefault().post(hotSportConnectFailed);
    }

    public static void post(RemoveTransferGroupUI removeTransferGroupUI) {
        EventBus.getDefault().post(removeTransferGroupUI);
    }

    public static void post(BleConnectAgree bleConnectAgree) {
        EventBus.getDefault().post(bleConnectAgree);
    }

    public static void post(HotSportConnectStatus hotSportConnectStatus) {
        EventBus.getDefault().post(hotSportConnectStatus);
    }

    public static void post(BleBusy bleBusy) {
        EventBus.getDefault().post(bleBusy);
    }

    public static void post(ReverseHotSport reverseHotSport) {
        EventBus.getDefault().post(reverseHotSport);
    }

    public static void post(BleConnectFailed bleConnectFailed) {
        EventBus.getDefault().post(bleConnectFailed);
    }

    public static void post(BleConnectDeny bleConnectDeny) {
        EventBus.getDefault().post(bleConnectDeny);
    }

    public static void post(BluetoothConnection bluetoothConnection) {
        EventBus.getDefault().post(bluetoothConnection);
    }

    public static void post(RequestOpenHostPot hostPot) {
        EventBus.getDefault().post(hostPot);
    }

    public static void post(HostPotOpenSuccess hostPotOpenSuccess) {
        EventBus.getDefault().post(hostPotOpenSuccess);
    }

    public static void post(CloseNotificationMessage closeNotificationMessage) {
        EventBus.getDefault().post(closeNotificationMessage);
    }

    public static void post(PreviewMoreMessage previewMoreMessage) {
        EventBus.getDefault().post(previewMoreMessage);
    }

    public static void post(CloudToken cloudToken) {
        EventBus.getDefault().post(cloudToken);
    }

    public static void post(CloudUserMessage cloudUserMessage) {
        EventBus.getDefault().post(cloudUserMessage);
    }

    public static void post(ScreenStatusEventMessage screenStatusEventMessage) {
        EventBus.getDefault().post(screenStatusEventMessage);
    }

    /**
     * Sticky: the bus keeps this message as the latest of its type until a newer one replaces it
     * or it is removed. A screen that registers after the selection finishes still gets it.
     */
    public static void post(TranferSelectFinishedEventMessage tranferSelectFinishedEventMessage) {
        EventBus.getDefault().postSticky(tranferSelectFinishedEventMessage);
    }

    public static void post(CloseShowQrActivityEventMessage closeShowQrActivityEventMessage) {
        EventBus.getDefault().post(closeShowQrActivityEventMessage);
    }

    public static void post(AppInstallOrUnInstallEventMessage appInstallOrUnInstallEventMessage) {
        EventBus.getDefault().post(appInstallOrUnInstallEventMessage);
    }

    public static void post(LoadClassifyDataAgainEventMessage loadClassifyDataAgainEventMessage) {
        EventBus.getDefault().post(loadClassifyDataAgainEventMessage);
    }

    public static void post(ScanQrcodeEventMessage scanQrcodeEventMessage) {
        EventBus.getDefault().post(scanQrcodeEventMessage);
    }

    public static void post(SwitchEventMessage switchEventMessage) {
        EventBus.getDefault().post(switchEventMessage);
    }

    public static void post(UpdateUserMessage userMessage) {
        EventBus.getDefault().post(userMessage);
    }

    /**
     * Also sticky, like the selection-finished message above, even though the method name gives no
     * hint of this.
     */
    public static void post(ControlTransferEventMessage transferEventMessage) {
        EventBus.getDefault().postSticky(transferEventMessage);
    }

    /**
     * Pushes the message's AudioViewData straight to the floating view first, so the view
     * refreshes even if no subscriber handles the event.
     */
    public static void post(MusicPlayEventMessage musicPlayEventMessage) {
        EnFloatingView floatingView = FloatingView.get().getView();
        // When getView() returns null there is nothing to refresh, and only the bus post happens.
        if (floatingView != null) {
            floatingView.updateView(musicPlayEventMessage.getAudioViewData());
        }
        // Posted after the view update, so subscribers run after the floating view already shows
        // the new data.
        EventBus.getDefault().post(musicPlayEventMessage);
    }

    public static void post(MusicPlayFloatEventMessage musicPlayFloatEventMessage) {
        EventBus.getDefault().post(musicPlayFloatEventMessage);
    }

    /**
     * Sticky, so a subscriber that registers after this socket event still receives the latest
     * one.
     */
    public static void post(WebsocketEvnetMessage websocketEvnetMessage) {
        EventBus.getDefault().postSticky(websocketEvnetMessage);
    }

    /**
     * Transfer progress is a plain post, so a subscriber that registers later gets nothing until
     * the next update arrives.
     */
    public static void post(ProgressData progressData) {
        EventBus.getDefault().post(progressData);
    }

    public static void post(GroupProgressData groupProgressData) {
        EventBus.getDefault().post(groupProgressData);
    }

    /**
     * Cloud download and upload progress are sticky, unlike transfer progress above. A page opened
     * later at once receives the last value reported.
     */
    public static void post(CloudDownloadProgressData cloudDownloadProgressData) {
        EventBus.getDefault().postSticky(cloudDownloadProgressData);
    }

    public static void post(CloudUploadProgressData cloudUploadProgressData) {
        EventBus.getDefault().postSticky(cloudUploadProgressData);
    }

    public static void post(CloudUploadTips cloudUploadTips) {
        EventBus.getDefault().postSticky(cloudUploadTips);
    }

    public static void post(MoveFileMessage moveFileMessage) {
        EventBus.getDefault().post(moveFileMessage);
    }

    public static void post(CopyFileMessage copyFileMessage) {
        EventBus.getDefault().post(copyFileMessage);
    }

    /**
     * Sticky, so the latest cloud operation result stays available until it is replaced or
     * removed.
     */
    public static void post(CloudResultOp cloudResultOp) {
        EventBus.getDefault().postSticky(cloudResultOp);
    }

    /**
     * WifiConnectionData itself is posted sticky, while RemoveDeviceFromUIMessage, which wraps the
     * same type, goes out as a plain post below.
     */
    public static void post(WifiConnectionData wifiConnectionData) {
        EventBus.getDefault().postSticky(wifiConnectionData);
    }

    /**
     * Connection request, received request, share, deny and cancel events are all sticky. Each
     * type keeps only its latest instance, so after two quick requests a late subscriber sees only
     * the second.
     */
    public static void post(RequestConnection requestConnection) {
        EventBus.getDefault().postSticky(requestConnection);
    }

    public static void post(ReceiveConnectionRequest receiveConnectionRequest) {
        EventBus.getDefault().postSticky(receiveConnectionRequest);
    }

    public static void post(ShareAnytrans shareAnytrans) {
        EventBus.getDefault().postSticky(shareAnytrans);
    }

    public static void post(DenyConncetion conncetion) {
        EventBus.getDefault().postSticky(conncetion);
    }

    public static void post(CancelConnection cancelConnection) {
        EventBus.getDefault().postSticky(cancelConnection);
    }

    /**
     * DeleteAudio and DeletedDoc are sticky, so a list that registers after the deletion still
     * gets the flag.
     */
    public static void post(DeleteAudio deleteAudio) {
        EventBus.getDefault().postSticky(deleteAudio);
    }

    public static void post(DeletedDoc deletedDoc) {
        EventBus.getDefault().postSticky(deletedDoc);
    }

    public static void post(CloudUploadItemFinished cloudUploadItemFinished) {
        EventBus.getDefault().postSticky(cloudUploadItemFinished);
    }

    /**
     * Login, account binding and profile edit results are sticky. A screen registering after the
     * result still sees it, and the old result stays until it is replaced or removed.
     */
    public static void post(LoginResult loginResult) {
        EventBus.getDefault().postSticky(loginResult);
    }

    public static void post(BindigAccountResult bindigAccountResult) {
        EventBus.getDefault().postSticky(bindigAccountResult);
    }

    public static void post(ModifyPersonInforMessage modifyPersonInforMessage) {
        EventBus.getDefault().postSticky(modifyPersonInforMessage);
    }

    /**
     * Factory reset and device removal are plain posts that reach only the subscribers registered
     * at the time.
     */
    public static void post(FactoryResetMessage factoryResetMessage) {
        EventBus.getDefault().post(factoryResetMessage);
    }

    public static void post(RemoveDeviceFromUIMessage removeDeviceFromUIMessage) {
        EventBus.getDefault().post(removeDeviceFromUIMessage);
    }

    /**
     * Transfer ask and answer, file selection, activity open, hotspot, skip, trust and
     * trust-timeout events are all plain posts.
     */
    public static void post(TransferAsk transferAsk) {
        EventBus.getDefault().post(transferAsk);
    }

    public static void post(TransferAnswer transferAnswer) {
        EventBus.getDefault().post(transferAnswer);
    }

    public static void post(SelectFilesFinishedEventMessage messageController) {
        EventBus.getDefault().post(messageController);
    }

    public static void post(PhoneTransferActivityOpenMessage messageController) {
        EventBus.getDefault().post(messageController);
    }

    public static void post(HotspotData hotspotData) {
        EventBus.getDefault().post(hotspotData);
    }

    public static void post(TransferSkip transferSkip) {
        EventBus.getDefault().post(transferSkip);
    }

    public static void post(TrustData trustData) {
        EventBus.getDefault().post(trustData);
    }

    public static void post(WaitTrustTimeOut data) {
        EventBus.getDefault().post(data);
    }

}
