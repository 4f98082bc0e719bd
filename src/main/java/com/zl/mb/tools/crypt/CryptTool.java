/*
 * Two static helpers: an MD5 hex digest of a UTF-8 string, and a 3DES encryption of a UTF-8 string
 * that returns Base64 text.
 */
package com.zl.mb.tools.crypt;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 加密工具
 */
public class CryptTool {

    public static class MD5 {

        /**
         * MD5摘要，返回32位小写十六进制
         */
        public static String toMd5(String str) throws Exception {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and formatting with %02x gives two lowercase digits per byte,
                // so the 16 digest bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
    }

    public static class ThreeDES {

        /**
         * 3DES/ECB/PKCS5Padding 加密，结果为Base64；key 至少24字节
         */
        public static String encryptThreeDESECB(String key, String data) throws Exception {
            // DESedeKeySpec uses the first 24 bytes of the UTF-8 key and throws if there are
            // fewer.
            DESedeKeySpec spec = new DESedeKeySpec(key.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DESede").generateSecret(spec);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] result = cipher.doFinal(data.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 output on a single line.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        }
    }
}
