package com.zenrivio.anytrans.eventbus;

/**
 * count files were skipped when a transfer was built.
 */
public class TransferSkip {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
