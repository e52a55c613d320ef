/*
 * String codes kept apart from ConnectCode; ConnectionManager.handle matches none of them and
 * simply returns them.
 */
package com.zenrivio.serverlib.websocket;

public class ServiceState {
    /**
     * 桌面
     */
    public static final String desk="900";

    /**
     * 后台
     */
    public static final String backgroud="901";

   /**
    * 屏幕点亮
    */
    public static final String screen_on="902";

    /**
     * 屏幕熄灭
     */
    public static final String screen_off="903";
}
