package com.zenrivio.protocol.response.error;

public class ErrorMessage {
}
