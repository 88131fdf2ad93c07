package com.fensatro.hdclass.common.util;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileUtils {

    /**
     * A new empty file in the folder, named prefix + a unique part + suffix; null when it cannot
     * be created.
     */
    public static File createTempFile(String prefix, String suffix, File folder) {
        try {
            return File.createTempFile(prefix, suffix, folder);
        } catch (IOException e) {
            return null;
        }
    }

    public static File createFile(String prefix, String suffix, File folder) {
        return createTempFile(prefix, suffix, folder);
    }

    public static File getFile(Uri uri) {
        return new File(uri.getPath());
    }

    public static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    throw new IOException("unexpected end of " + file);
                }
                read += n;
            }
            return data;
        } finally {
            IoUtils.close(in);
        }
    }

    /**
     * Bytes in the largest unit that keeps the number at 1 or more: "512 B", "1.5 KB", "2.0 MB".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /**
     * The total length of the files under the folder (or of the file itself).
     */
    public static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * Deletes what is inside the folder, keeping the folder.
     */
    public static void deleteContents(File folder) throws IOException {
        File[] children = folder == null ? null : folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            if (!child.delete() && child.exists()) {
                throw new IOException("cannot delete " + child);
            }
        }
    }
}
