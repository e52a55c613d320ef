/*
 * Mutable holder for the network type, Wi-Fi name and IP address.
 */
package com.zenrivio.anytrans.model.connection;

public class AndroidInternetInfo {


    public InternetType internetType;

    public String wifiName;


    public String ip;


}
