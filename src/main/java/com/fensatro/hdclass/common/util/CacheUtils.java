package com.fensatro.hdclass.common.util;

import android.content.Context;

import java.io.File;
import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * The app's caches: the internal cache (Glide's images among them) and the external cache (crops,
 * recordings, drawings, transcoded videos).
 */
public class CacheUtils {

    public static Observable<Long> getCacheSize(final Context context) {
        return Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                return FileUtils.sizeOf(context.getCacheDir()) + FileUtils.sizeOf(context.getExternalCacheDir());
            }
        });
    }

    /**
     * Completes without an item once both caches are empty.
     */
    public static Observable<Void> clearCache(final Context context) {
        return Observable.<Void>empty().doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                FileUtils.deleteContents(context.getCacheDir());
                File external = context.getExternalCacheDir();
                if (external != null) {
                    FileUtils.deleteContents(external);
                }
            }
        });
    }
}
