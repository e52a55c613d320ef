/*
 * Caches one bitmap per file kind, decoded from drawables when the singleton is first created. It
 * also maps kind labels to small or large icon resource ids. Keys are the kind labels
 * FileClassification produces plus "folder". An unknown kind yields null from the bitmap cache but
 * a default icon id from the two id lookups.
 */
package com.zenrivio.anytrans.model.file;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.ImageFormatUtil;

import java.util.HashMap;
import java.util.Map;

public class FileIconBitmapPool {
    /**
     * Holds 14 entries after init, and "word" and "doc" are decoded from the same drawable.
     */
    private Map<String, Bitmap> iconBitmap;

    /**
     * volatile, together with the double-checked lock on ServerConfig.class shared with
     * FileClassification, makes the fully loaded map visible to other threads.
     */
    private static volatile FileIconBitmapPool instance = null;

    public static FileIconBitmapPool getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new FileIconBitmapPool();
                }
            }
        }
        return instance;
    }

    private FileIconBitmapPool() {
        init();
    }

    /**
     * Every bitmap is decoded eagerly in one pass using MainApplication.getContext(), so the first
     * getInstance call needs that context available and pays the whole decode cost.
     */
    private void init() {
        iconBitmap = new HashMap<>();
        ImageFormatUtil imageFormatUtil = new ImageFormatUtil();
        Resources resources = MainApplication.getContext().getResources();
        Drawable drawable = resources.getDrawable(R.mipmap.file_apk_big);
        iconBitmap.put("apk", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_txt_big);
        iconBitmap.put("text", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_pdf_big);
        iconBitmap.put("pdf", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_word);
        iconBitmap.put("word", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_zip_big);
        iconBitmap.put("zip", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_photo_big);
        iconBitmap.put("image", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_video_big);
        iconBitmap.put("video", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_folder);
        iconBitmap.put("folder", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_def1_big);
        iconBitmap.put("other", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_music_big);
        iconBitmap.put("audio", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_excel_big);
        iconBitmap.put("excel", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_ppt_big);
        iconBitmap.put("ppt", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_epub_big);
        iconBitmap.put("book", imageFormatUtil.drawable2Bitmap(drawable));

        drawable = resources.getDrawable(R.mipmap.file_word);
        iconBitmap.put("doc", imageFormatUtil.drawable2Bitmap(drawable));
    }

    /**
     * Returns the cached Bitmap object itself, shared by all callers; a null or unknown key gives
     * null.
     */
    public Bitmap getBitmap(String key) {
        if (iconBitmap.containsKey(key)) {
            return iconBitmap.get(key);
        } else {
            return null;
        }
    }
    /**
     * Small icon ids. fileType must be non-null for the String switch, and "folder", "doc" and
     * "other" all fall to the default icon.
     */
    public int getFileIcon(String fileType) {
        int icon;
        switch (fileType) {
            case "apk":
                icon = R.mipmap.file_apk;
                break;
            case "text":
                icon = R.mipmap.file_txt;
                break;
            case "pdf":
                icon = R.mipmap.file_pdf;
                break;
            case "word":
                icon = R.mipmap.file_word;
                break;
            case "zip":
                icon = R.mipmap.file_zip;
                break;
            case "image":
                icon = R.mipmap.file_photo;
                break;
            case "video":
                icon = R.mipmap.file_video;
                break;
            case "audio":
                icon = R.mipmap.file_music;
                break;
            case "excel":
                icon = R.mipmap.file_excel;
                break;
            case "ppt":
                icon = R.mipmap.file_ppt;
                break;
            case "book":
                icon = R.mipmap.file_epub;
                break;
            default:
                icon = R.mipmap.file_def1;
        }
        return icon;
    }

    /**
     * Large-icon version of the same mapping. "word" returns file_word, the same resource the
     * small table and the bitmap cache use, and "folder", "doc" and "other" fall to file_def1_big.
     */
    public int getFileIconBig(String fileType) {
        int icon;
        switch (fileType) {
            case "apk":
                icon = R.mipmap.file_apk_big;
                break;
            case "text":
                icon = R.mipmap.file_txt_big;
                break;
            case "pdf":
                icon = R.mipmap.file_pdf_big;
                break;
            case "word":
                icon = R.mipmap.file_word;
                break;
            case "zip":
                icon = R.mipmap.file_zip_big;
                break;
            case "image":
                icon = R.mipmap.file_photo_big;
                break;
            case "video":
                icon = R.mipmap.file_video_big;
                break;
            case "audio":
                icon = R.mipmap.file_music_big;
                break;
            case "excel":
                icon = R.mipmap.file_excel_big;
                break;
            case "ppt":
                icon = R.mipmap.file_ppt_big;
                break;
            case "book":
                icon = R.mipmap.file_epub_big;
                break;
            default:
                icon = R.mipmap.file_def1_big;
        }
        return icon;
    }
}
