package com.zenrivio.anytrans.model.unpack;

/**
 * JSON body of an unpack request: the password of the Android backup (.ab) file.
 */
public class UnPackRequestBean {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
