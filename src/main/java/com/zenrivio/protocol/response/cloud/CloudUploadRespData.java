package com.zenrivio.protocol.response.cloud;

public class CloudUploadRespData {
}
