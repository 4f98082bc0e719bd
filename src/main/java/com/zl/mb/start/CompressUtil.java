/*
 * Extracts a zip archive into the directory that holds it, streaming each entry through an 8 KB
 * buffer. Directory entries become directories; file entries get any missing parent directories
 * first and overwrite existing files. Streams are closed in finally blocks, so a failure partway
 * through still closes them but leaves already extracted files on disk.
 */
package com.zl.mb.start;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public class CompressUtil {

    /**
     * 将zip包解压到其所在目录
     */
    public static void unZip(String zipFilePath) throws IOException {
        File zipFile = new File(zipFilePath);
        // For a bare file name getParentFile is null, and entries then resolve against the working
        // directory.
        File destDir = zipFile.getParentFile();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int len;
                        // read returns -1 at the end of the current entry, not of the archive, so
                        // each loop copies exactly one entry.
                        while ((len = zis.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                    } finally {
                        os.close();
                    }
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }
}
