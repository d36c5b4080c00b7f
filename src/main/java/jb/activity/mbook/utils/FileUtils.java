/*
 * Computes a file's MD5 as a hex string by streaming it through a digest, and deletes a file or
 * directory tree depth-first.
 */
package jb.activity.mbook.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * Any exception, such as a missing file or a read error, is logged and yields null instead of
     * a hash.
     */
    public static String fileMd5(File file) {
        FileInputStream in = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 4 KB chunks and feeds only the bytes actually read, so a short final chunk
            // is hashed correctly.
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digester.update(buffer, 0, read);
            }
            byte[] md5 = digester.digest();
            // Signum 1 keeps the digest positive, and the output is zero-padded so a digest
            // starting with byte 0x0A still yields 32 characters.
            BigInteger bi = new BigInteger(1, md5);
            return String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path; a failure while closing is ignored because the
            // result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void deleteRecursively(File file) {
        try {
            if (file.exists() && file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    FileUtils.deleteRecursively(files[i]);
                }
                // Children are removed first; the directory is deleted only if it is empty
                // afterwards, so one undeletable child leaves its parent in place.
                if (file.listFiles().length == 0) {
                    file.delete();
                }
            } else if (file.exists() && !file.isDirectory()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
