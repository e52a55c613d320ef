/*
 * Contract for a login call that turns request data into a LoginResult.
 */
package welbezo.common;

import java.io.IOException;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.LoginReqData;

public interface ILogin {
    public LoginResult login(LoginReqData loginUser) throws IOException;
}
