package com.zenrivio.anytrans.eventbus;

/**
 * @description: 对方取消连接
 * Posted sticky; operation is an int code, 0 until set.
 */
public class CancelConnection {
    private int operation;

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
