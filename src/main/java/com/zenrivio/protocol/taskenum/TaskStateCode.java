/*
 * Int codes 0 to 5 for the six TaskEnum states; they must stay distinct because they serve as
 * switch case labels.
 */
package com.zenrivio.protocol.taskenum;

/**
 * 枚举类型到int类型的转换
 */
public class TaskStateCode
{
    public final static int waiting = 0;

    public final static int running = 1;

    public final static int pause = 2;

    public final static int failed = 3;

    public final static int cancel = 4;

    public final static int succeed = 5;

}
