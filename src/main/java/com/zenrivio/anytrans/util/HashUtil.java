/*
 * Computes lowercase hex SHA-1 digests of files and strings. The path overload returns null for a
 * missing file, and the File overload hashes the file through memory-mapped pieces. File and
 * string results both go through getHex, which emits two characters per byte.
 */
package com.zenrivio.anytrans.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import misavik.util.TextUtil;

public class HashUtil {

    public static String getSHA1(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return getSHA1(file);
    }

    public static String getSHA1(File file) {
        FileInputStream fileInputStream = null;
        String hashStr = null;
        try {
            fileInputStream = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            long totalLength = file.length();
            // Hashes in 2 MiB mapped segments plus a tail: a 5 MiB file gives two full segments
            // and a 1 MiB tail mapped at offset 4 MiB; an empty file maps nothing and yields the
            // digest of empty input.
            int segmentSize = 2 * 1024 * 1024;
            long tailLength = totalLength % segmentSize;
            long segmentCount = totalLength / segmentSize;
            for (int i = 0; i < segmentCount; ++i) {
                MappedByteBuffer byteBuffer = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY,
                        (long) i * segmentSize, segmentSize);
                messageDigest.update(byteBuffer);
            }
            if (tailLength != 0) {
                MappedByteBuffer lastByteBuffer = fileInputStream.getChannel().map(FileChannel.MapMode.READ_ONLY,
                        segmentCount * segmentSize,
                        tailLength);
                messageDigest.update(lastByteBuffer);
            }
            byte[] sha1Bytes = messageDigest.digest();
            hashStr = getHex(sha1Bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return hashStr;
    }

    /**
     * 字节数组转十六进制字符串
     */
    private static String getHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < digest.length; i++) {
            // Masking with 0xFF keeps negative bytes positive; a byte of 0x0A gives "a", which is
            // padded below to "0a".
            String temp = Integer.toHexString((digest[i] & 0xFF));
            if (temp.length() < 2)
                sb.append(0);
            sb.append(temp);
        }
        return sb.toString();
    }

    /**
     * 返回字符串的sha1值
     */
    public static String getStringSha1(String text) {
        // Empty input returns null, as does any digest failure; the text is encoded with the
        // platform default charset.
        if (TextUtil.isEmpty(text)) {
            return null;
        }
        MessageDigest sha = null;
        try {
            sha = MessageDigest.getInstance("SHA1");
            sha.update(text.getBytes());
            return getHex(sha.digest());
        } catch (Exception e) {
            return null;
        }
    }
}
