package com.zenrivio.protocol.request.transfer;

public class TaskCommonInfo {
}
