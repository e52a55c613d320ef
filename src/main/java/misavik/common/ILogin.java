/*
 * Contract that signs in with an Account and returns iCloudLoginData.
 */
package misavik.common;

import java.io.IOException;

import misavik.bean.Account;
import misavik.iclouddrive.iCloudLoginData;

public interface ILogin {
    iCloudLoginData login (Account account) throws IOException;
}
