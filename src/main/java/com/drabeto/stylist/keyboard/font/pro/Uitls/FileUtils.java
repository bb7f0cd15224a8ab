/*
 * File helpers for a recursive copy, a recursive delete and reading a whole stream as text.
 */
package com.drabeto.stylist.keyboard.font.pro.Uitls;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** Copies a file, or a folder with everything in it; false when something failed. */
    public static boolean copy(File source, File target) {
        if (source.isDirectory()) {
            target.mkdirs();
            // copied is ANDed with each child's result, so one failing child makes the whole copy
            // false while the remaining children are still copied.
            boolean copied = true;
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copied &= copy(new File(source, child), new File(target, child));
                }
            }
            return copied;
        }
        target.getParentFile().mkdirs();
        // Copies in 8 KB chunks; try-with-resources closes both streams even when a read or write
        // fails.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Reads a stream to its end as UTF-8 text, and closes it. */
    public static String readText(InputStream in) throws IOException {
        // The caller's stream is closed here, so it cannot be read again afterwards.
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(String path) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so the loop runs only for
        // folders. Children go first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child.getPath());
            }
        }
        file.delete();
    }
}
