/*
 * Encrypts text into a hex string, or decrypts such a string back, using DES with a key built
 * straight from the key string's bytes rather than from a seeded generator.
 */
package com.zenrivio.anytrans.util.encryption.symmetric;

import com.zenrivio.anytrans.util.encryption.base.BaseUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESUtil {

    @interface DESType {
    }

    /**
     * Encrypt or decrypt using a symmetric algorithm
     *
     * @param content content
     * @param key     key
     * @param mode    加密或者解密
     * @return result
     */
    public static String des(String content, String key, int mode) {
        // DESKeySpec reads only the first 8 bytes of the key, so "abcdefghij" and "abcdefgh" give
        // the same key, and a key shorter than 8 bytes raises InvalidKeyException.
        try {
            // 创建一个安全随机数生成器
            SecureRandom random = new SecureRandom();
            // 从数组原始密钥用户制定密钥生成一个 DESKeySpec
            DESKeySpec desKey = new DESKeySpec(key.getBytes());
            // 创建一个密匙工厂
            // 生成一个 SecretKey 对象
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKey);
            // 创建一个密码器
            Cipher cipher = Cipher.getInstance("DES");
            // 用给定的密匙和随机源初始化密码器
            cipher.init(mode, secretKey, random);
            // Any mode other than ENCRYPT_MODE is treated as decryption of hex input.
            if (mode == Cipher.ENCRYPT_MODE) {
                return BaseUtils.parseByte2HexStr(cipher.doFinal(content.getBytes("utf-8")));//加密
            }
            byte[] bytes = BaseUtils.parseHexStr2Byte(content);
            return new String(cipher.doFinal(bytes));//解密
        } catch (NoSuchAlgorithmException | BadPaddingException
                | IllegalBlockSizeException | UnsupportedEncodingException
                | InvalidKeyException | NoSuchPaddingException
                | InvalidKeySpecException | NullPointerException e) {
            // NullPointerException is caught alongside the checked failures, so a null key or null
            // content also ends here.
            e.printStackTrace();
        }
        // Failures return an empty string, unlike the AES helper's null.
        return "";
    }
}
