/*
 * Lazily created singleton that turns client text messages into connection notices for the UI and
 * relays disconnect and send requests to the running WebSocketServer. Connect codes publish
 * nothing until setWebSocketServer is called, and no notice reaches the UI until
 * setConnectionObserver is called; both cases return silently. handle extracts the code, publishes
 * a NotifyConnectData through the observer, and returns the code so the socket can echo it.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.commonsharelib.CustomObserver;

public class ConnectionManager {
    /**
     * volatile is what lets getInstance's double-checked locking hand a fully built instance to
     * other threads.
     */
    private static volatile ConnectionManager instance;
    private WebSocketServer webSocketServer;
    private CustomObserver<NotifyConnectData> connectionObserver;

    public static ConnectionManager getInstance() {
        if(null==instance){
            synchronized (ConnectionManager.class){
                if(null==instance){
                    instance=new ConnectionManager();
                }
            }
        }
        return instance;
    }

    private ConnectionManager() {
    }

    public String handle(String message) {
        //"133:500:001"格式的消息取第二段作为连接码
        String code = message.contains(":")?message.split(":")[1]:message;
        switch (code) {
            case ConnectCode.iosPhoneCode:
            case ConnectCode.webchromeCode:
            case ConnectCode.websafriCode:
            case ConnectCode.webfirefoxCode:
            case ConnectCode.webieCode:
            case ConnectCode.webedgeCode:
            case ConnectCode.weboperaCode:
            case ConnectCode.webotherCode:
            case ConnectCode.androidPhoneCode:
            case ConnectCode.macWiFiCode:
            case ConnectCode.macAdbCode:
            case ConnectCode.winWiFiCode:
            case ConnectCode.winAdbCode:
                connected(code);
                break;
            // Retry codes publish their base code, so 602 reaches the UI as 600, while the value
            // returned stays 602.
            case ConnectCode.reTryMacWiFiCode:
                connected(ConnectCode.macWiFiCode);
                break;
            case ConnectCode.reTryMacAdbCode:
                connected(ConnectCode.macAdbCode);
                break;
            case ConnectCode.reTryWinWiFiCode:
                connected(ConnectCode.winWiFiCode);
                break;
            case ConnectCode.reTryWinAdbCode:
                connected(ConnectCode.winAdbCode);
                break;
            case ConnectCode.disConnet:
                //ui 更新成断开连接状态
                NotifyConnectData notifyConnectData=new NotifyConnectData();
                notifyConnectData.setConnect(false);
                notifyUIConnectState(notifyConnectData);
                break;
            // Any other code, such as beat or a ServiceState code, publishes nothing and is still
            // returned.
            default:
                break;
        }
        // zenriVioWebsocket.onMessage sends this value back to the client.
        return code;
    }


    /**
     * The IP comes from the most recently opened socket, since WebSocketServer overwrites it on
     * each open.
     */
    private void connected(String message) {
        if (null == webSocketServer) {
            return;
        }
        NotifyConnectData notifyConnectData = new NotifyConnectData();
        notifyConnectData.setRemoteIp(webSocketServer.getRemoteIp());
        notifyConnectData.setConnect(true);
        notifyConnectData.setCode(message);
        notifyUIConnectState(notifyConnectData);

    }

    public void setWebSocketServer(WebSocketServer webSocketServer) {
        this.webSocketServer = webSocketServer;
    }


    /**
     * Targets the oldest queued socket, which is not necessarily the one send writes to.
     */
    public void manulDisConnect() {
        if (null != webSocketServer) {
            webSocketServer.disConnectLastOne(ConnectCode.disConnet);
        }
    }

    public void usbUnplugDisConnect() {
        if (null != webSocketServer) {
            webSocketServer.usbUnplugDisConnect();
        }
    }

    public void sendMesssageToClient(String message) {
        if (null != webSocketServer) {
            webSocketServer.send(message);
        }
    }

    public void setConnectionObserver(CustomObserver<NotifyConnectData> connectionObserver) {
        this.connectionObserver = connectionObserver;
    }

    public void notifyUIConnectState(NotifyConnectData notifyConnectData) {
        if (null != connectionObserver) {
            connectionObserver.pulish(notifyConnectData);
        }
    }

    /**
     * Goes through handle so the UI gets the same disconnected notice as a received 300, without
     * touching any socket.
     */
    public void httpDisConnect() {
        handle(ConnectCode.disConnet);
    }
}
