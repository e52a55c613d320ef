/*
 * Callbacks reporting whether a Facebook login succeeded or failed.
 */
package com.zenrivio.anytrans.loginlistener;

public interface FacebookListener {
    void facebookLoginSuccess();

    void facebookLoginFail();
}
