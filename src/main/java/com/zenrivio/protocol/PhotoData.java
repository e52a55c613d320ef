package com.zenrivio.protocol;

public class PhotoData {
}
