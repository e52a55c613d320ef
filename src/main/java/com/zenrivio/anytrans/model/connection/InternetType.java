/*
 * Network states: mobile data, Wi-Fi, or no connection.
 */
package com.zenrivio.anytrans.model.connection;

public enum  InternetType {

    TYPE_MOBILE,
    TYPE_WIFI,
    TYPE_NOCONNECTE,
}
