package com.zenrivio.clientlib.websocket;

import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.commonsharelib.CustomObserver;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

/**
 * Singleton that holds one WebSocket connection to socketUrl and reconnects it after failures.
 * start resets the retry count and calls connect. Each connect builds a fresh OkHttpClient and
 * listener; on open the socket is stored and "500" is sent. Receiving "300" publishes to the
 * observer and calls stopClientBeat, and any other text is recorded with BeatManager.addBeat.
 * Failures lead to retryConnect, which stops once BeatManager reports a beat timeout or more than
 * three retries have been made.
 */
public class WebsocketClient {
    private static volatile WebsocketClient instance;

    public static WebsocketClient getInstance() {
        if (instance == null) {
            synchronized (WebsocketClient.class) {
                if (instance == null) {
                    instance = new WebsocketClient();
                }
            }
        }
        return instance;
    }

    private WebSocket webSocket;
    private String socketUrl;
    private OkHttpClient mOkHttpClient;
    private EchoWebSocketListener socketListener;

    private AtomicInteger retryConnectCount;
    /**
     * After start sets the count to 0, failures raise it to 1, 2 and 3 and each reconnects; the
     * fourth failure makes it 4, which is over the limit, so retrying stops.
     */
    private final int maxRetryCount = 3;
    private CustomObserver<String> connectionObserver;

    private WebsocketClient() {
        retryConnectCount = new AtomicInteger(0);
    }

    public void start(String url) {
        socketUrl = url;
        retryConnectCount.set(0);
        connect();
    }

    private void connect() {
        // A new client is built on every connect, so retries never reuse the client whose executor
        // was shut down below.
        mOkHttpClient = new OkHttpClient.Builder()
                .build();
        Request request = new Request.Builder()
                .url(socketUrl)
                .build();
        socketListener = new EchoWebSocketListener((WebSocket webSocket) -> {
            this.webSocket = webSocket;
            send("500");
        }) {
            @Override
            public void failed(WebSocket webSocket, Throwable t, Response response) {
                retryConnect();
            }

            @Override
            public void receive(String text) {
                if ("300".equals(text)) {
                    if (connectionObserver != null) {
                        connectionObserver.pulish(text);
                    }
                    stopClientBeat();
                } else {
                    BeatManager.getInstance().addBeat();
                }
            }
        };
        mOkHttpClient.newWebSocket(request, socketListener);
        // shutdown lets already submitted tasks finish but accepts no new ones on this client's
        // dispatcher.
        mOkHttpClient.dispatcher().executorService().shutdown();
    }

    private void retryConnect() {
        if (BeatManager.getInstance().isBeatTimeout()) {
            return;
        }
        int tmpRetry = retryConnectCount.incrementAndGet();
        if (tmpRetry > maxRetryCount) {
            return;
        }
        connect();
    }

    public boolean send(String content) {
        boolean isSuccess = false;
        try {
            System.out.println("和ios建立链接：websocket是否为null=" + (webSocket == null));
            if (webSocket != null) {
                System.out.println("和ios建立链接：websocket发送断开消息=" + content);
                isSuccess = webSocket.send(content);
            }
            // This returns the socket's own send result, and false when no socket is open
            // yet.
        } catch (Exception ex) {
        }
        return isSuccess;
    }

    public void stopClientBeat() {
        // Pushing the count past the maximum makes any later failure callback's increment exceed
        // the limit, so a deliberate stop is never followed by a reconnect.
        retryConnectCount.set(maxRetryCount + 1);
        if (webSocket != null) {
            try {
                // Code 1000 is the WebSocket normal-closure status.
                webSocket.close(1000, "stopClientBeat");
            } catch (Exception ex) {
                System.out.println("close websocket ex:" + ex.getMessage());
            }
        }
    }

    public void setConnectionObserver(CustomObserver<String> observer) {
        this.connectionObserver = observer;
    }
}
