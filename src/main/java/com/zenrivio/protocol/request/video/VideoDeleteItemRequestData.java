package com.zenrivio.protocol.request.video;

public class VideoDeleteItemRequestData {
}
