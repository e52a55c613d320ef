package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * start the service of http
 */
public class StartHttpService {
    /**
     * the instance of http service
     */
    private volatile HttpSeriveCenter httpSeriveCenter;
    private volatile boolean stopped;

    /**
     * start the http service in a background thread
     * @param port port of http
     * @param receiveListener the listener when received the request from browser
     * @param acceptListener told whether the service started
     * @param onProgress the callback for the parsing progress notification
     */
    public void Start(int port,IFunction<RequestData,ResponseData> receiveListener,
                      IConsumer<Boolean> acceptListener, IConsumer<ProgressData> onProgress){
        stopped = false;
        Thread th=new Thread(()->{
            try {
                this.httpSeriveCenter=new HttpSeriveCenter(port,receiveListener,onProgress);
                this.httpSeriveCenter.start(20*1000);
                // A stop that came before the field was set is carried out here.
                if (stopped) {
                    this.httpSeriveCenter.stop();
                    return;
                }
                if(acceptListener!=null)acceptListener.accept(true);
            }catch (Exception ex){
                if(acceptListener!=null)acceptListener.accept(false);
            }
        });
        th.setName("Vendor_http_Server");
        th.start();
    }

    /**
     * stop the http service and free its port
     */
    public void stop() {
        stopped = true;
        if (httpSeriveCenter != null) httpSeriveCenter.stop();
    }
}
