/*
 * Contract for a registration call that turns request data into a RegisterResult.
 */
package welbezo.common;

import java.io.IOException;

import welbezo.basicmodel.RegisterResult;
import welbezo.bean.RegisterReqData;

public interface IRegister {
    public RegisterResult Register(RegisterReqData user) throws IOException;
}
