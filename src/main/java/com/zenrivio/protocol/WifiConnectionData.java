package com.zenrivio.protocol;

public class WifiConnectionData {
}
