package com.zenrivio.protocol.taskenum;

/**
 * GroupStateStrategy keeps a map for every state except pause.
 */
public enum TaskEnum
{
    /**
     * 等待中
     */
    waiting,
    /**
     * 运行中
     */
    running,
    /**
     * 暂停中
     */
    pause,
    /**
     * 失败
     */
    failed,
    /**
     * 被取消
     */
    cancel,
    /**
     * 成功
     */
    succeed
}
