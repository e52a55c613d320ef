/*
 * Encrypts text into a hex string, or decrypts such a string back, using AES with a 128-bit key
 * derived from a seed string. The key comes from a SHA1PRNG whose provider is picked by Android
 * API level.
 */
package com.zenrivio.anytrans.util.encryption.symmetric;

import android.os.Build;

import com.zenrivio.anytrans.util.encryption.base.BaseUtils;
import com.zenrivio.anytrans.util.encryption.base.CryptoProvider;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    @interface AESType {
    }

    private static final String SHA1PRNG = "SHA1PRNG";

    /**
     * Encrypt or decrypt using a symmetric algorithm
     *
     * @param content content
     * @param seed    seed
     * @param mode    加密或者解密
     * @return result
     */
    public static String aes(String content, String seed, int mode) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");

            SecureRandom random;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                random = SecureRandom.getInstance(SHA1PRNG, new CryptoProvider());
            } else {
                random = SecureRandom.getInstance(SHA1PRNG, "Crypto");
            }
            // Seeding before the generator is first used makes the key depend on the seed, so
            // decryption needs the same seed as encryption.
            random.setSeed(seed.getBytes());
            // 128 bits gives a 16-byte key.
            generator.init(128, random);
            SecretKey secretKey = generator.generateKey();//生成密钥
            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec secretKeySpec = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES");// 创建密码器
            cipher.init(mode, secretKeySpec);//初始化
            // Any mode other than ENCRYPT_MODE falls through to the decrypt path, which hex-parses
            // its input first.
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] byteEncode = content.getBytes("utf-8");
                byte[] byteAES = cipher.doFinal(byteEncode);
                return BaseUtils.parseByte2HexStr(byteAES);//加密
            }
            byte[] bytes = BaseUtils.parseHexStr2Byte(content);
            return new String(cipher.doFinal(bytes));//解密
        } catch (NoSuchAlgorithmException | BadPaddingException
                | IllegalBlockSizeException | UnsupportedEncodingException
                | InvalidKeyException | NoSuchPaddingException | NoSuchProviderException e) {
            // Checked failures listed here are printed and end in a null result; unchecked ones,
            // such as a null seed, propagate to the caller.
            e.printStackTrace();
        }
        return null;
    }

}
