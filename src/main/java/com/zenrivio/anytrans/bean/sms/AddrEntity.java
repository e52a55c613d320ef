package com.zenrivio.anytrans.bean.sms;

/**
 * One address of a multimedia message: the number, its type in the message (137 from, 151 to,
 * 130 cc, 129 bcc) and the charset of the number.
 */
public class AddrEntity {
    public String address;
    public int type;
    public int charset;
}
