package com.fensatro.hdclass.common.util;

public class StorageUtils {
    /**
     * True only in the fully mounted state; read-only media gives false.
     */
    public static boolean isExternalStorageMounted(){
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }
}
