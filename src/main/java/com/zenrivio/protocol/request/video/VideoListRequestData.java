package com.zenrivio.protocol.request.video;

public class VideoListRequestData {
}
