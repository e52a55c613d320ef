/*
 * Holds the string keys that name explore categories. LauchExploreDetail switches on these keys to
 * choose which activity to open, and forwards some of them as intent extras.
 */
package com.zenrivio.anytrans.viewmodel.expore;

public class ExploreCategory {

    /**
     * singer, audio_album, song, ring and sound_recording are matched only by the audio launch
     * methods.
     */
    public final static String singer = "singer";
    public final static String audio_album = "audio_album";
    public final static String epub = "epub";
    public final static String sound_recording = "sound_recording";
    public final static String ring = "ring";
    public final static String song = "song";
    public final static String audio = "audio";
    public final static String contact = "contact";
    public final static String pdf = "pdf";
    public final static String word = "word";
    public final static String excel = "excel";
    public final static String ppt = "ppt";
    public final static String txt = "txt";
    public final static String documents = "documents";
    public final static String image = "image";
    public final static String video = "video";
    public final static String apk = "apk";
    public final static String zip = "zip";
    public final static String files = "files";

}
