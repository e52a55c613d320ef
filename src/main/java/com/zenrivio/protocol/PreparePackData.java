package com.zenrivio.protocol;

public class PreparePackData {
}
