/*
 * Loading the class first builds a SamJniUtils and logs its getSamInfo value. encrypt returns
 * Base64 text and passes every crypto exception up to the caller. decrypt reverses that process
 * and swallows any failure.
 */
package com.cyleto.instagramdownloader.util;

import android.util.Base64;

import com.cyleto.instagramdownloader.application.MainApplication;
import com.cyleto.instagramdownloader.samNDK.SamJniUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts text using AES/CBC with PKCS5 padding.
 * Key and IV come from MainApplication.
 */
public class AesCrypto {

    static {
        SamJniUtils nu = new SamJniUtils();
        Logger.log("new JNIUtils().getStringFormC()>>>>>" + nu.getSamInfo());
    }

    public static String encrypt(String key, String message)
            throws UnsupportedEncodingException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The UTF-8 bytes of the key string must be 16, 24 or 32 long, or init throws
        // InvalidKeyException. The IV takes the first 16 bytes of the second string, which must
        // have at least that many.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MainApplication.getSamInfoFirst().getBytes("UTF-8"), "AES"),
                new IvParameterSpec(MainApplication.getSamInfoSecond().getBytes("UTF-8"), 0, cipher.getBlockSize()));
        // The plaintext is encoded with the platform default charset. Base64.DEFAULT wraps long
        // lines and adds a trailing newline, which Base64.decode in decrypt accepts.
        byte[] bytes = Base64.encode(cipher.doFinal(message.getBytes()), Base64.DEFAULT);
        return new String(bytes);

    }

    /**
     * 把密文解密成明文，失败时返回空字符串
     */
    public static String decrypt(String key, String secStr) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(MainApplication.getSamInfoFirst().getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(MainApplication.getSamInfoSecond().getBytes("UTF-8"), 0, cipher.getBlockSize()));

            // A wrong key, altered ciphertext or bad padding all throw here and end in the catch.
            byte[] decrypted = cipher.doFinal(Base64.decode(secStr.getBytes(), Base64.DEFAULT));
            Logger.log("Decrypt text : " + new String(decrypted));
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
