package com.zenrivio.anytrans.eventbus;

/**
 * @description: 对方拒绝连接
 * Posted sticky; operation is an int code, 0 until set.
 */
public class DenyConncetion {
    private int operation;

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
