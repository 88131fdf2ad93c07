/*
 * Covers several small utilities: a content uri built from a configured FileProvider authority,
 * local and remote uri checks, the date formats used in names and labels, and measuring and
 * clearing the app cache. Tests share only the application context.
 */
package com.fensatro.hdclass.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SharedUtilsTest {

    /**
     * The Robolectric application, which is new for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileUrisGoThroughTheManifestProvider() throws Exception {
        // The given application id gets a .fileprovider suffix, as the authority check below
        // shows.
        FileUriProvider.init("com.fensatro.hdclass.student");
        // FileProvider keeps its roots in a static cache; each test has new storage folders.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Creates an IMG_ file ending in .jpg inside the external cache folder, which the provider
        // must be able to map.
        File file = FileUtils.createFile("IMG_", ".jpg", context.getExternalCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();

        Uri uri = FileUriProvider.getUriForFile(context, file);

        assertEquals("com.fensatro.hdclass.student.fileprovider", uri.getAuthority());
        InputStream in = context.getContentResolver().openInputStream(uri);
        // Three bytes readable through the content resolver show the uri resolves to the very file
        // written above.
        assertEquals(3, in.available());
        in.close();
    }

    @Test
    public void remoteUrisAreTheServersOthersAreLocal() {
        // Both http and upper-case HTTPS count as remote, so the scheme check ignores case; file
        // and content uris are local.
        assertTrue(UriUtil.isRemoteUri(Uri.parse("http://127.0.0.1/a.jpg")));
        assertTrue(UriUtil.isNetworkUri(Uri.parse("HTTPS://127.0.0.1/a.mp3")));
        assertFalse(UriUtil.isRemote(Uri.parse("file:///sdcard/a.jpg")));
        assertFalse(UriUtil.isRemote(Uri.parse("content://x/a.jpg")));
        assertTrue(UriUtils.isLocalFile(Uri.fromFile(new File("/tmp/a.jpg"))));
        assertFalse(UriUtils.isLocalFile(Uri.parse("content://x/a.jpg")));
        // Uri.EMPTY is not a valid uri, and a null uri counts as empty.
        assertFalse(UriUtils.isValid(Uri.EMPTY));
        assertTrue(UriUtil.isEmpty(null));
    }

    @Test
    public void fileNameDatesKeepImagesOfOneSecondApart() {
        long t = 1700000000123L;
        // Two times one millisecond apart must format differently, so DATE_FORMAT must carry
        // milliseconds.
        assertNotEquals(DateUtils.formatDate(t, DateUtils.DATE_FORMAT), DateUtils.formatDate(t + 1, DateUtils.DATE_FORMAT));
        // FILE_NAME_FORMAT output must contain no colon, slash or space, since those do not belong
        // in a file name.
        assertFalse(DateUtils.format(t, DateUtils.FILE_NAME_FORMAT).matches(".*[:/ ].*"));
        // DATE_TIME_FORMAT output is exactly 16 characters long.
        assertEquals(16, DateUtils.formatTime(t, DateUtils.DATE_TIME_FORMAT).length());
    }

    @Test
    public void cacheSizeIsMeasuredAndCleared() throws Exception {
        File file = new File(context.getCacheDir(), "x.bin");
        FileOutputStream out = new FileOutputStream(file);
        // 1536 bytes is exactly 1.5 KB at 1024 bytes per KB.
        out.write(new byte[1536]);
        out.close();

        // getCacheSize is an observable, so blockingFirst waits for its first value; the size is
        // at least the file's bytes because other cache content may exist.
        long size = CacheUtils.getCacheSize(context).blockingFirst();
        assertTrue(size >= 1536);
        // formatSize: 1536 / 1024 = 1.5 gives "1.5 KB", while 512 is under 1024 and stays in
        // bytes.
        assertEquals("1.5 KB", FileUtils.formatSize(1536));
        assertEquals("512 B", FileUtils.formatSize(512));

        // blockingSubscribe waits for clearing to finish before the checks run.
        CacheUtils.clearCache(context).blockingSubscribe();
        assertFalse(file.exists());
        // After clearing, the measured size must be exactly zero.
        assertEquals(0L, (long) CacheUtils.getCacheSize(context).blockingFirst());
    }
}
