package com.zenrivio.anytrans.eventbus;

/**
 * Posted sticky when cloud tasks leave the running list: count is how many (1 unless set), and is
 * taken off the cloud badge.
 */
public class CloudResultOp {
    private int count = 1;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
