package com.zenrivio.anytrans.eventbus;

/**
 * A personal detail was changed: type 1 the nickname, 2 the avatar, 3 the country.
 */
public class ModifyPersonInforMessage {
    private int type;

    public ModifyPersonInforMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
