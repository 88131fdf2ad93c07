/*
 * Closes a stream in a finally block without letting a failed close mask the earlier result or
 * exception, as FileUtils.readBytes does.
 */
package com.fensatro.hdclass.common.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes quietly; null is skipped.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
