/*
 * String constants naming file kinds. They are matched against FileSearchData's type in
 * FileSearchModel's switches and against FileClassification's result in SyncFile.
 */
package com.zenrivio.anytrans.model.file;

public class SearchKind {

    /**
     * image, audio, video and zip have no case in FileSearchModel and fall to its MIME-type
     * default.
     */
    public final static String image = "image";
    public final static String audio = "audio";
    public final static String video = "video";
    public final static String zip = "zip";
    public final static String document = "document";
    public final static String document_not_book = "document_not_book";
    public final static String clientdocument = "clientdocument";
    public final static String epub = "epub";
    public final static String book = "book";
    public final static String excel = "excel";
    public final static String word = "word";
    public final static String ppt = "ppt";
    public final static String pdf = "pdf";
    public final static String txt = "txt";
    public final static String apk = "apk";
    public final static String all = "all";

    /**
     * recording matches only .m4a files; contact has no case and also falls to the MIME default.
     */
    public final static String recording = "recording";
    public final static String contact = "contact";
}
