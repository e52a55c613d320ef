/*
 * Returns a service id kept in the user table. A stored non-empty value wins; otherwise the device
 * id from GenerateUniqueId is saved and returned, so later calls read back that same value.
 */
package com.zenrivio.anytrans.model.connection;

import android.text.TextUtils;

import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.UserTb;
import com.zenrivio.anytrans.sqlite.model.UserBean;
import com.zenrivio.anytrans.util.GenerateUniqueId;

public class ServiceId {
    /**
     * 获取数据库的serviceid
     *
     * @return
     */
    public String getServiceId() {

        // Computed on every call as the fallback, even when the stored id ends up being used.
        String serviceId = GenerateUniqueId.getDeviceId();
        UserBean userBean = SqliteClientManager.getInstance().query(new UserTb(), null, null);
        if (userBean != null && !TextUtils.isEmpty(userBean.getServiceId())) {
            serviceId = userBean.getServiceId();
        } else {
            // A row whose id is empty is reused with only its service id filled in, then inserted.
            if (userBean == null) {
                userBean = new UserBean();
            }

            userBean.setServiceId(serviceId);
            SqliteClientManager.getInstance().insert(new UserTb(), userBean);
        }

        return serviceId;
    }
}
