package com.zenrivio.protocol.request.permission;

public class PermissionItemRequestData {
}
