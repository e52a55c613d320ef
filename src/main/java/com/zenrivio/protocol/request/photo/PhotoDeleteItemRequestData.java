package com.zenrivio.protocol.request.photo;

public class PhotoDeleteItemRequestData {
}
