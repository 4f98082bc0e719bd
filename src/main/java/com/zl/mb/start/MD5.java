/*
 * Computes MD5 hex strings for strings and whole directory trees. md5CodeByEveryFile walks a
 * directory depth first, entries sorted by path, appending each file's 32-character hex digest to
 * the static builder allFilesMd5, and returns the builder's content. Recursive calls share that
 * builder, so one string covers the tree, but it also includes anything left from an earlier call;
 * callers reset it to null between runs.
 */
package com.zl.mb.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 文件和字符串的MD5
 */
public class MD5 {
    /** 所有文件MD5的累加结果，调用方用完后置为 null */
    public static StringBuilder allFilesMd5 = null;

    /**
     * 依次（按文件名排序、递归子目录）拼接目录下每个文件的MD5
     */
    public static String md5CodeByEveryFile(String dirPath) throws IOException {
        if (allFilesMd5 == null) {
            allFilesMd5 = new StringBuilder();
        }
        File[] files = new File(dirPath).listFiles();
        // listFiles returns null when the path is not a readable directory; the builder's current
        // content is returned then.
        if (files != null) {
            // Sorting by path makes the concatenation order independent of the order listFiles
            // happens to return.
            Arrays.sort(files);
            for (File file : files) {
                if (file.isDirectory()) {
                    md5CodeByEveryFile(file.getAbsolutePath());
                } else {
                    allFilesMd5.append(md5CodeByFile(file));
                }
            }
        }
        return allFilesMd5.toString();
    }

    public static String md5CodeByString(String str) {
        try {
            // UTF-8 support is required by the Java platform; the IOException branch covers the
            // declared UnsupportedEncodingException.
            return toHex(getDigest().digest(str.getBytes("UTF-8")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String md5CodeByFile(File file) throws IOException {
        MessageDigest digest = getDigest();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
        } finally {
            in.close();
        }
        return toHex(digest.digest());
    }

    private static MessageDigest getDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff treats the byte as unsigned, so -1 becomes "ff" and each byte
            // gives exactly two digits.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
