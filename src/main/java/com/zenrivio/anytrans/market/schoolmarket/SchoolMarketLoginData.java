package com.zenrivio.anytrans.market.schoolmarket;

/**
 * Body of the campaign account register and login requests.
 */
public class SchoolMarketLoginData {
    private String email;
    private String password;
    private String password_confirmation;

    public SchoolMarketLoginData(String email, String password, String password_confirmation) {
        this.email = email;
        this.password = password;
        this.password_confirmation = password_confirmation;
    }
}
