package com.zenrivio.protocol;

public class GroupProgressData {
}
