/*
 * Presenter for phone pairing: it builds the text this phone advertises, made of its local IP,
 * server port and a timestamp. It renders text as a QR bitmap for an IView. It also starts a
 * client connection through CConnectModel.
 */
package com.zenrivio.anytrans.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.WriterException;
import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.connection.AndroidInternetInfo;
import com.zenrivio.anytrans.net.IntManager;
import com.zenrivio.anytrans.qr.CreateQR;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.viewinterface.IView;
import com.zenrivio.lambdainterfacelib.IConsumer;

public class TransportPresenter<T, V> extends BasePresenter<T> {

    private String TAG = TransportPresenter.class.getName();
    private IView showDataView;

    public TransportPresenter(IView showDataView) {
        this.showDataView = showDataView;
    }

    public void showQR(String data) {
        Bitmap qrImage = null;
        CreateQR createQR = new CreateQR();
        try {
            // Renders a 260 by 260 pixel code; null or empty data yields null, so nothing is
            // shown.
            qrImage = createQR.createQRCode(data, 260);
        } catch (WriterException ex) {
            LogMessagerUtil.logERROR(TAG, "generate qr ex:" + ex.getMessage());
        }

        if (qrImage != null) {
            // show is called only on success, while encoding errors are logged and otherwise
            // dropped.
            showDataView.show(qrImage);
        }
    }


    /**
     * 生成本机二维码内容，包含本机ip、端口和时间戳
     */
    public String generateMyPhoneQrCode(Context context) {
        //ip本地地址
        AndroidInternetInfo androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
        // Returns null when no network info or IP is known, so callers must handle a missing code.
        if (androidInternetInfo == null || TextUtils.isEmpty(androidInternetInfo.ip)) {
            return null;
        }
        String localPort = ServerConfig.getInstance().getPort();
        String ip = androidInternetInfo.ip;
        // The ip parameter carries the IP and port joined by a colon, and s is the current time in
        // milliseconds, so each call returns a different string.
        return "http://connect.example/?ip=" + ip + ":" + localPort + "&s=" + System.currentTimeMillis();
    }

    /**
     * 通过客户端连接手机
     */
    public void connect(IConsumer<String> consumer) {
        // A new CConnectModel is created on each call, and the consumer is handed on unchanged.
        new CConnectModel().connect(consumer);
    }

}
