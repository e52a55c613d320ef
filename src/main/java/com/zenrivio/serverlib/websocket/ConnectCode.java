/*
 * String codes that clients send as websocket text; ConnectionManager.handle matches them to
 * publish a connection, a retried connection or a disconnect, and returns each code so the socket
 * echoes it.
 */
package com.zenrivio.serverlib.websocket;

public class ConnectCode {
    public static final String webchromeCode="201";
    public static final String websafriCode="202";
    public static final String webfirefoxCode="203";
    public static final String webieCode="204";
    public static final String webedgeCode="205";
    public static final String weboperaCode="206";
    public static final String webotherCode="207";



    public static final String disConnet="300";

    public static final String androidPhoneCode="500";
    public static final String macWiFiCode="600";
    public static final String macAdbCode="601";
    /**
     * The reTry codes are published as their plain counterparts, so 602 reaches the UI as 600.
     */
    public static final String reTryMacWiFiCode="602";
    public static final String reTryMacAdbCode="603";


    public static final String iosPhoneCode="700";

    public static final String winWiFiCode="800";
    public static final String winAdbCode="801";

    public static final String reTryWinWiFiCode="802";
    public static final String reTryWinAdbCode="803";



    /**
     * handle has no case for beat, so a message of 1 is echoed back and publishes nothing.
     */
    public static final String beat="1";


}
