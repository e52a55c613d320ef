package com.zenrivio.anytrans.eventbus;

/**
 * @description: 该用户选择完文件
 */
public class SelectFilesFinishedEventMessage {
}
