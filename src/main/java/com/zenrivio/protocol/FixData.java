package com.zenrivio.protocol;

public class FixData {
}
