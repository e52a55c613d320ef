package com.zenrivio.anytrans.backup;

import misavik.basicmodel.CloudUser;

/**
 * A signed-in cloud account offered as a backup target, with its selected state in the list.
 */
public class SelectCloudUser extends CloudUser {
    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
