package com.zenrivio.protocol.request.ringtone;

public class RingtoneListRequestData {
}
