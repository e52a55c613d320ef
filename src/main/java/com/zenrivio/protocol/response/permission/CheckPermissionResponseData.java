package com.zenrivio.protocol.response.permission;

public class CheckPermissionResponseData {
}
