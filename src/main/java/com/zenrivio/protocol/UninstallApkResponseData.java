package com.zenrivio.protocol;

public class UninstallApkResponseData {
}
