/*
 * Builds the paths of note and wrong-question pictures and their thumbnails on external storage
 * and writes a bitmap with its scaled thumbnail as PNG files. A name from generateFileName, passed
 * to a picture getter and its thumbnail getter, gives the pair of paths that saveBitmap writes.
 */
package com.fensatro.hdclass.student.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.fensatro.hdclass.common.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Picture files of the notebook and the wrong-question book on external storage: an image and a
 * thumbnail per record, both PNG, under hdclass/note and hdclass/wquestion.
 */
public class NoteFiles {
    private static final int THUMBNAIL_SIZE = 256;

    public static boolean isSdCardAvailable(Context context) {
        return StorageUtils.isExternalStorageMounted();
    }

    public static String generateFileName() {
        // Names have millisecond precision, so two saves in the same millisecond get the same
        // name, and the later one overwrites the earlier files.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    private static String getPath(String dir, String name) {
        // name is given without an extension because .png is appended here.
        return new File(Environment.getExternalStorageDirectory(), "hdclass/" + dir + "/" + name + ".png").getPath();
    }

    public static String getNotePath(String name) {
        return getPath("note", name);
    }

    public static String getThumbnailPath(String name) {
        return getPath("note/thumbnail", name);
    }

    public static String getWquestionPath(String name) {
        return getPath("wquestion", name);
    }

    public static String getWquestionThumbPath(String name) {
        return getPath("wquestion/thumbnail", name);
    }

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    /**
     * Writes the bitmap to picPath and a copy scaled to fit THUMBNAIL_SIZE to thumbPath.
     */
    public static void saveBitmap(Bitmap bitmap, String picPath, String thumbPath) {
        // The longer side is scaled to 256, and smaller images are never enlarged. For example,
        // 1024x768 gives a scale of 0.25 and a 256x192 thumbnail, while 200x100 stays at scale 1.
        // Math.max(1, ...) keeps a very thin image at 1 pixel: at 4000x1 the height would round to
        // 0.
        float scale = Math.min(1f, (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        writePng(bitmap, picPath);
        writePng(thumb, thumbPath);
        // createScaledBitmap can return the source itself when the size does not change, and
        // recycling it would free the caller's bitmap.
        if (thumb != bitmap) {
            thumb.recycle();
        }
    }

    private static void writePng(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates the hdclass subfolders on the first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The IOException is thrown unchecked, so if the picture cannot be written, saveBitmap
            // stops before writing the thumbnail.
            throw new RuntimeException(e);
        }
    }
}
