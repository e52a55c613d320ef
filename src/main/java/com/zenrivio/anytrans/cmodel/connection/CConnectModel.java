/*
 * Drives the client side of a phone-to-remote link over HTTP and a websocket, and each public call
 * reports its outcome through an IConsumer callback. connect posts this device's connection data
 * to the remote host, stores the peer's reply in RemoteServerConfig, and asks over the event bus
 * for a websocket client to be started. disConnect reads the stored connect code, may send a close
 * code over that websocket, then tears the connection down and broadcasts a disconnect event.
 * checkConnect and checkonline are one-shot HTTP probes against a given address. connect and
 * disConnect do their work on the RxJava io scheduler and report on the Android main thread.
 */
package com.zenrivio.anytrans.cmodel.connection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.eventbus.ConnectEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.WebsocketEvnetMessage;
import com.zenrivio.anytrans.googlefirebase.connect.TrackInitiativeProcess;
import com.zenrivio.anytrans.model.connection.BuildConnectionData;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

public class CConnectModel {

    private final String TAG = CConnectModel.class.getName();

    /**
     * Fire-and-forget form: the disconnect still runs and broadcasts its event, but no caller is
     * told the result.
     */
    public void disConnect() {
        disConnect(null);
    }

    /**
     * The consumer receives true when the teardown finished and false when it failed. In both
     * cases a disconnect event is posted first, so event-bus listeners hear about it even on
     * failure. A null consumer is allowed.
     */
    public void disConnect(IConsumer<Boolean> consumer) {
        BaseOberver<Object> baseOberver = new BaseOberver<Object>() {
            @Override
            public void onComplete() {
                super.onComplete();
                notifyDisconnect();
                if (consumer != null)
                    consumer.accept(true);
            }

            // Builds a NotifyConnectData marked as an active disconnect, serializes it to JSON and
            // posts it wrapped in a ConnectEventMessage.
            private void notifyDisconnect() {
                ConnectEventMessage message = new ConnectEventMessage();
                NotifyConnectData notifyConnectData = new NotifyConnectData();
                notifyConnectData.setActiveDisConnect(true);
                String json = FastTransJson.toJson(notifyConnectData);
                message.setJsonMessage(json);
                notifyConnectData.setConnect(false);
                EventBusSendMsg.post(message);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogMessagerUtil.logERROR(TAG, "disconnect failed");
                notifyDisconnect();
                if (consumer != null)
                    consumer.accept(false);
            }
        };
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                // An empty or missing connect code means there is no known link to tear down, so
                // the throw routes to onError and the consumer gets false.
                String remoteChannel = RemoteServerConfig.getInstance().getConnectCode();
                if (TextUtils.isEmpty(remoteChannel)) {
                    LogMessagerUtil.logERROR(TAG, "unkonwn connect code");
                    throw new Exception();
                }
                try {
                    // Only the codes 500 and 700 get an explicit close message over the websocket
                    // before the local teardown. Any other code goes straight to the manual
                    // disconnect.
                    switch (remoteChannel) {
                        case "500":
                        case "700":
                            // tell the remote side to close the connection
                            WebsocketClient.getInstance().send("300");
                            break;
                        default:
                            break;
                    }
                    ConnectionManager.getInstance().manulDisConnect();
                } catch (Exception e) {
                    LogMessagerUtil.logDebug(TAG, "disconnect ex:" + e.getMessage());
                    throw new Exception();
                }
                // Completion is signalled only after the manual disconnect has returned, and this
                // is what triggers onComplete and the true result.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }

    /**
     * The listener receives the peer's platform string on success and -1 on any failure. When the
     * peer turns out to be this same device, the emitter gets no value, error or completion, so
     * the listener is never called.
     */
    public void connect(IConsumer<String> connectionListener) {
        BaseOberver<String> baseOberver = new BaseOberver<String>() {
            @Override
            public void onNext(String platform) {
                super.onNext(platform);
                if (connectionListener != null) {
                    connectionListener.accept(platform);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (connectionListener != null)
                    connectionListener.accept("-1");
            }
        };
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {
                // The request goes to the configured host plus /phoneconnect, with this device's
                // connection data as the JSON body.
                String url = RemoteServerConfig.getInstance().getHost();
                LogMessagerUtil.info(CConnectModel.this.getClass(), "host地址：" + url);
                url = UrlUtil.getAddress(url, "/phoneconnect", false);
                HttpRequestData httpRequestData = new HttpRequestData();
                httpRequestData.setUrl(url);
                Gson gson = new Gson();
                BuildConnectionData buildConnectionData = new BuildConnectionData();
                WifiConnectionData wifiConnectionData = buildConnectionData.getWithoutService();
                String json = gson.toJson(wifiConnectionData);
                httpRequestData.setBody(json);
                try {
                    HttpResponseData response = HttpClient.getInstance().post(httpRequestData);
                    String result = response.getBody();
                    LogMessagerUtil.info(CConnectModel.this.getClass(), "返回的result：" + result);
                    Type type = new TypeToken<WifiConnectionData>() {
                    }.getType();
                    // A null body makes Gson return null, and an unparsable one throws. Either way
                    // the device-id read that follows fails inside the try, and the listener gets
                    // -1.
                    WifiConnectionData remoteConnectionData = gson.fromJson(result, type);
                    String localDeviceId = ServerConfig.getInstance().getDeviceId();
                    String remoteDeviceId = remoteConnectionData.getDeviceId();
                    if (localDeviceId.equals(remoteDeviceId)) {
                        //如果连接上自已不需要回调，也不需要连接websocket
                        LogMessagerUtil.info(CConnectModel.this.getClass(), "连接上了自已");
                        return;
                    }
                    // The peer's data is stored before the websocket host is read back from the
                    // same config and before any websocket is requested.
                    RemoteServerConfig.getInstance().setRemoteWifiConnectionData(remoteConnectionData);
                    String websocketAdd = RemoteServerConfig.getInstance().getWebScoketHost();
                    String websocketUrl = StringUtils.format("ws://%s/heartbeat", websocketAdd);
                    LogMessagerUtil.info(CConnectModel.this.getClass(), "建立websocket连接：" + websocketUrl);
                    // The websocket is not opened here. Instead, a client-mode, non-stop message
                    // carrying the URL is posted on the event bus for a subscriber to act on.
                    WebsocketEvnetMessage websocketEvnetMessage = new WebsocketEvnetMessage();
                    websocketEvnetMessage.setClient(true);
                    websocketEvnetMessage.setStop(false);
                    websocketEvnetMessage.setUrl(websocketUrl);
                    EventBusSendMsg.post(websocketEvnetMessage);
                    String platform = remoteConnectionData.getPlatform();
                    // Only onNext is emitted, with no onComplete, so the observer's completion
                    // hook never runs on success.
                    emitter.onNext(platform);
                } catch (IOException e) {
                    TrackInitiativeProcess.trackError("error", e.getMessage());
                    LogMessagerUtil.logERROR(TAG, "connect to remote ioex:" + e.getMessage());
                    throw new Exception("io exception");
                } catch (Exception e) {
                    TrackInitiativeProcess.trackError("error", e.getMessage());
                    LogMessagerUtil.logERROR(TAG, "connect to remote other ex:" + e.getMessage());
                    throw new Exception("exception");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }

    /**
     * Runs the private probe through RxJavaUtil.syncRun and hands its result to the consumer. The
     * probe yields null when it failed.
     */
    public void checkConnect(WifiConnectionData wifiConnectionData, IConsumer<WifiConnectionData> consumer) {
        RxJavaUtil<WifiConnectionData> rxJavaUtil = new RxJavaUtil<>();
        rxJavaUtil.syncRun(wifiConnectionData, o -> checkConnect(wifiConnectionData), consumer);
    }

    /**
     * Posts this device's connection data, with the operation copied from the argument, to
     * /checkconnect on the argument's IP, and parses the reply into WifiConnectionData. Any
     * exception is printed and swallowed, so the result stays null on failure.
     */
    private WifiConnectionData checkConnect(WifiConnectionData wifiConnectionData) {
        WifiConnectionData remoteConnectionData = null;
        try {
            HttpRequestData httpRequestData = new HttpRequestData();
            BuildConnectionData buildConnectionData = new BuildConnectionData();
            WifiConnectionData myWifiConnectionData = buildConnectionData.getWithoutService();
            myWifiConnectionData.setOperation(wifiConnectionData.getOperation());
            String connectionData = new Gson().toJson(myWifiConnectionData);
            httpRequestData.setBody(connectionData);
            String url = StringUtils.format("http://%s/checkconnect", wifiConnectionData.getIp(), ServerConfig.getInstance().getPort());
            httpRequestData.setUrl(url);
            HttpResponseData responseData = HttpClient.getInstance().post(httpRequestData);
            String json = responseData.getBody();
            remoteConnectionData = FastTransJson.fromToJson(json, WifiConnectionData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remoteConnectionData;
    }

    /**
     * Answers true only when a GET to /checkonline on the given address returns HTTP 200. Any
     * other status, or an IOException, gives false. The empty-string input to syncRun is ignored
     * by the lambda.
     */
    public void checkonline(final String ip, IConsumer<Boolean> consumer) {
        new RxJavaUtil<String>().syncRun("", (nouse) -> {
            boolean isonline = false;
            try {
                HttpRequestData httpRequestData = new HttpRequestData();
                String url = UrlUtil.getAddress(ip, "/checkonline", false);
                httpRequestData.setUrl(url);
                HttpResponseData httpResponseData = HttpClient.getInstance().get(httpRequestData);
                if (httpResponseData.getCode() == HttpURLConnection.HTTP_OK) {
                    isonline = true;
                }
            } catch (IOException e) {
                isonline = false;
                e.printStackTrace();
            }

            return isonline;
        }, isConnect -> {
            if (consumer != null)
                consumer.accept(isConnect);
        });
    }
}
