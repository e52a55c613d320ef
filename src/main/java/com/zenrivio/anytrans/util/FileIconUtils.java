/*
 * Maps a file category name to its icon resource, with a generic file icon for any unlisted name.
 */
package com.zenrivio.anytrans.util;

import com.zenrivio.anytrans.R;

public class FileIconUtils {
	public static int getIcon(String name) {
		int imageID = 0;
		// A switch on a String throws NullPointerException when name is null. Matching is
		// case-sensitive, so "Audio" gets the default icon.
		switch (name) {
		case "audio":
			imageID = R.mipmap.file_music;
			break;
		case "video":
			imageID = R.mipmap.file_video;
			break;
		case "image":
			imageID = R.mipmap.file_photo_big;
			break;
		case "excel":
			imageID = R.mipmap.file_excel;
			break;
		case "word":
			imageID = R.mipmap.file_word;
			break;
		case "pdf":
			imageID = R.mipmap.file_pdf;
			break;
		case "book":
			imageID = R.mipmap.file_epub;
			break;
		case "ppt":
			imageID = R.mipmap.file_ppt;
			break;
		case "text":
			imageID = R.mipmap.file_txt;
			break;
		case "zip":
			imageID = R.mipmap.file_zip;
			break;
		case "apk":
			imageID = R.mipmap.file_apk;
			break;

		case "folder":
			imageID = R.mipmap.file_folder;
			break;
		default:
			imageID = R.mipmap.file_def1;
			break;
		}
		
		return imageID;
	}

}
