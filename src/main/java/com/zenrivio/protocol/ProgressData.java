package com.zenrivio.protocol;

public class ProgressData {
}
