package com.zenrivio.anytrans.usagerecord;

/**
 * APP_START and APP_STOP open and close a session file, while enter and leave add or close one
 * page entry inside it.
 */
public enum RecordMode {
    APP_START, // APP 启动
    APP_STOP, // APP 退出
    enter, // 记录进入
    leave // 记录离开
}
