package com.zenrivio.protocol.request.audio;

public class AudioDeleteItemRequestData {
}
