package com.fensatro.hdclass.common.whiteboard.b;

/**
 * Which of the three input forms a data source arrives in.
 */
public enum DataSourceType {
    /**
     * file path
     */
    FILE,
    /**
     * Bitmap
     */
    BITMAP,
    /**
     * json format bytes array
     */
    BYTES
}
