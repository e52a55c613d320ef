package com.zenrivio.anytrans.util.zipUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    private static final int BUFFER_SIZE = 64 * 1024;

    /**
     * Adds a file, or a folder with everything under it, to the open zip stream. Entries are named
     * relative to the parent of srcPath, so a folder keeps its own name as the top entry. A missing
     * path adds nothing. The stream is left open.
     */
    public static void zipFolder(String srcPath, ZipOutputStream zipOut) throws IOException {
        if (srcPath == null) {
            return;
        }
        File file = new File(srcPath);
        if (!file.exists()) {
            return;
        }
        zipFile(file, file.getName(), zipOut);
    }

    private static void zipFile(File file, String entryName, ZipOutputStream zipOut) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                zipOut.putNextEntry(new ZipEntry(entryName + "/"));
                zipOut.closeEntry();
                return;
            }
            for (File child : children) {
                zipFile(child, entryName + "/" + child.getName(), zipOut);
            }
            return;
        }
        ZipEntry entry = new ZipEntry(entryName);
        entry.setTime(file.lastModified());
        zipOut.putNextEntry(entry);
        try (InputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE)) {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            while ((count = in.read(buffer)) != -1) {
                zipOut.write(buffer, 0, count);
            }
        }
        zipOut.closeEntry();
    }
}
