package com.zenrivio.protocol;

public class BucketPhotoData {
}
