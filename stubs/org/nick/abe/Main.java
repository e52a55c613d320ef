// Stands in for org.nick.abe.Main (the Android Backup Extractor command line), which no package
// registry serves. Only "unpack" is done here: the header lines are read, the body (AES-256
// encrypted when the header says so, then zlib-deflated when the compressed flag is 1) is written
// out as the tar it holds. An encrypted body is opened with the given password; a wrong password
// fails as an unreadable backup does.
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
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Main {

    private static final String BACKUP_MAGIC = "ANDROID BACKUP";
    private static final int MAX_BACKUP_VERSION = 5;
    private static final String ENCRYPTION_NONE = "none";
    private static final String ENCRYPTION_AES = "AES-256";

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
     * The password is only needed for encrypted backups.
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
            InputStream body = raw;
            if (ENCRYPTION_AES.equals(encryption)) {
                body = decrypting(raw, version, password);
            } else if (!ENCRYPTION_NONE.equals(encryption)) {
                throw new IOException("unknown encryption " + encryption);
            }
            if (compressed) {
                body = new InflaterInputStream(body);
            }
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(tar))) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = body.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                }
            }
        }
    }

    /**
     * The AES-256 header goes on with five lines: the user key's salt, the master key checksum's
     * salt, the PBKDF2 rounds, the user key's IV and the encrypted master key blob (hex but the
     * rounds). The user key, PBKDF2-HMAC-SHA1 of the password, opens the blob: the master IV, the
     * master key and its checksum, each after a length byte. The checksum, PBKDF2 of the master
     * key, tells a wrong password; the master key then decrypts the body (AES/CBC/PKCS5Padding).
     */
    private static InputStream decrypting(InputStream raw, int version, String password) throws IOException {
        if (password == null || password.isEmpty()) {
            throw new IOException("the backup is encrypted and no password was given");
        }
        byte[] userSalt = hex(readHeaderLine(raw));
        byte[] checksumSalt = hex(readHeaderLine(raw));
        int rounds;
        try {
            rounds = Integer.parseInt(readHeaderLine(raw));
        } catch (NumberFormatException e) {
            throw new IOException("bad rounds line");
        }
        byte[] userIv = hex(readHeaderLine(raw));
        byte[] blob = hex(readHeaderLine(raw));
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(pbkdf2(password.getBytes(StandardCharsets.UTF_8), userSalt, rounds), "AES"),
                    new IvParameterSpec(userIv));
            ByteBuffer keys = ByteBuffer.wrap(cipher.doFinal(blob));
            byte[] iv = lengthPrefixed(keys);
            byte[] key = lengthPrefixed(keys);
            byte[] checksum = lengthPrefixed(keys);
            // Version 1 hashed the key's bytes; later ones widen each byte to a char with its sign and hash their UTF-8.
            byte[] hashed = key;
            if (version >= 2) {
                char[] chars = new char[key.length];
                for (int i = 0; i < key.length; i++) {
                    chars[i] = (char) key[i];
                }
                hashed = new String(chars).getBytes(StandardCharsets.UTF_8);
            }
            if (!MessageDigest.isEqual(checksum, pbkdf2(hashed, checksumSalt, rounds))) {
                throw new IOException("wrong password");
            }
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return new CipherInputStream(raw, cipher);
        } catch (GeneralSecurityException | BufferUnderflowException | IllegalArgumentException e) {
            throw new IOException("wrong password or unreadable backup", e);
        }
    }

    private static byte[] lengthPrefixed(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.get() & 0xFF];
        buffer.get(bytes);
        return bytes;
    }

    /** PBKDF2 with HMAC-SHA1, a 256-bit key. */
    private static byte[] pbkdf2(byte[] password, byte[] salt, int rounds) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(password, "HmacSHA1"));
        byte[] key = new byte[32];
        for (int block = 1, done = 0; done < key.length; block++) {
            mac.update(salt);
            byte[] u = mac.doFinal(ByteBuffer.allocate(4).putInt(block).array());
            byte[] sum = u.clone();
            for (int i = 1; i < rounds; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < sum.length; j++) {
                    sum[j] ^= u[j];
                }
            }
            int n = Math.min(sum.length, key.length - done);
            System.arraycopy(sum, 0, key, done, n);
            done += n;
        }
        return key;
    }

    private static byte[] hex(String line) throws IOException {
        if (line.length() % 2 != 0) {
            throw new IOException("bad hex line in the backup header");
        }
        byte[] bytes = new byte[line.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(line.charAt(2 * i), 16);
            int low = Character.digit(line.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IOException("bad hex line in the backup header");
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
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
