/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using key and IV bytes supplied
 * by the caller. The string overloads wrap the byte-array ones. Plaintext is converted with UTF-8.
 * Ciphertext is carried as an ISO-8859-1 string, which maps each byte to exactly one char, so
 * decryption can recover the same bytes.
 */
package com.zenrivio.securitylib;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Aes256 {
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    public static String AES_cbc_encrypt(String input, byte[] key, byte[] iv) throws Exception {
        // Null or empty text yields null instead of the ciphertext of zero bytes.
        if (input == null || "".equals(input)) {
            return null;
        }

        byte[] bt = AES_cbc_encrypt(input.getBytes(Charset.forName("UTF8")), key, iv);

        return new String(bt,Charset.forName("ISO-8859-1"));
    }

    public static byte[] AES_cbc_encrypt(byte[] buffer, byte[] key, byte[] iv) throws Exception {
        // AES accepts only 16, 24 or 32 byte keys and CBC needs a 16 byte IV; other lengths make
        // init throw.
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE,secretKeySpec,new IvParameterSpec(iv));

        return cipher.doFinal(buffer);
    }

    public static String AES_cbc_decrypt(String input, byte[] key, byte[] iv) throws Exception {
        if (input == null || "".equals(input)) {
            return null;
        }

        return AES_cbc_decrypt(input.getBytes(Charset.forName("ISO-8859-1")), key, iv);
    }

    public static String AES_cbc_decrypt(byte[] buffer, byte[] key, byte[] iv) throws Exception {
        SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE,secretKeySpec,new IvParameterSpec(iv));

        byte[] bt = cipher.doFinal(buffer);

        return new String(bt,Charset.forName("UTF8"));
    }
}
