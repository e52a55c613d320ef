package com.zenrivio.anytrans.view.login;

import com.zenrivio.standin.account.AccountServer;

/** Puts the app in the state a finished e-mail login leaves, for an account kept by the stand-in. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    static AccountServer.Account signedIn(AccountServer server, String email, String password, String nickname) {
        AccountServer.Account account = server.addAccount(email, password, nickname);
        LoginManager m = LoginManager.getInstance();
        m.setLoginState(true);
        m.setToken(server.tokenFor(account));
        m.setEmail(email);
        m.setNickname(nickname);
        m.setPasswordLogin(password != null);
        return account;
    }
}
