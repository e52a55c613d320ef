package com.zenrivio.anytrans.bean.sms;

/**
 * One part of a multimedia message: its id and position (seq), content type (ct), name, charset
 * (chset), content id (cid), content location (cl), file name (partname), and its text for text
 * parts. attachmentUrl is where a part with data is read from this server, empty for text parts.
 */
public class PartEntity {
    public int id;
    public int seq;
    public String ct;
    public String name;
    public int chset;
    public String cid;
    public String cl;
    public String partname;
    public String text;
    public String attachmentUrl;
}
