// Stands in for org.nick.abe.Main (the Android Backup Extractor command line), which no package
// registry serves. Only "unpack" of an unencrypted backup is done here: the header lines are read,
// the body (zlib-deflated when the compressed flag is 1) is written out as the tar it holds.
// Encrypted (AES-256) backups are not supported and are reported as such.
package org.nick.abe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.InflaterInputStream;

public class Main {

    private static final String BACKUP_MAGIC = "ANDROID BACKUP";
    private static final int MAX_BACKUP_VERSION = 5;
    private static final String ENCRYPTION_NONE = "none";

    /**
     * args: {"unpack", backup.ab, backup.tar, [password]}. Errors are printed, never thrown; on
     * failure the output file is removed, so its existence tells success.
     */
    public static void main(String[] args) {
        if (args == null || args.length < 3 || !"unpack".equals(args[0])) {
            System.err.println("Usage: unpack <backup.ab> <backup.tar> [password]");
            return;
        }
        File in = new File(args[1]);
        File out = new File(args[2]);
        String password = args.length > 3 ? args[3] : null;
        try {
            unpack(in, out, password);
        } catch (IOException | RuntimeException e) {
            System.err.println("unpack failed: " + e.getMessage());
            if (out.exists() && !out.delete()) {
                System.err.println("could not remove " + out.getAbsolutePath());
            }
        }
    }

    /**
     * The password is only needed for encrypted backups, which this version refuses.
     */
    public static void unpack(File backup, File tar, String password) throws IOException {
        try (InputStream raw = new BufferedInputStream(new FileInputStream(backup))) {
            String magic = readHeaderLine(raw);
            if (!BACKUP_MAGIC.equals(magic)) {
                throw new IOException("not an Android backup file: " + backup.getAbsolutePath());
            }
            int version;
            try {
                version = Integer.parseInt(readHeaderLine(raw));
            } catch (NumberFormatException e) {
                throw new IOException("bad backup version line");
            }
            if (version < 1 || version > MAX_BACKUP_VERSION) {
                throw new IOException("unsupported backup version " + version);
            }
            boolean compressed = "1".equals(readHeaderLine(raw));
            String encryption = readHeaderLine(raw);
            if (!ENCRYPTION_NONE.equals(encryption)) {
                throw new IOException("encrypted backup (" + encryption + ") is not supported");
            }
            InputStream body = compressed ? new InflaterInputStream(raw) : raw;
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tar))) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = body.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            }
        }
    }

    private static String readHeaderLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.write(c);
            if (line.size() > 1024) {
                throw new IOException("backup header line too long");
            }
        }
        if (c == -1 && line.size() == 0) {
            throw new IOException("backup header is truncated");
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
