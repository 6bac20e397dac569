/*
 * Closes several streams in one call; null entries are skipped, and an IOException from one does
 * not stop the others, though other exceptions still propagate.
 */
package com.mq.kiddo.common.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {

    private IOUtils() {
    }

    /** Closes each non-null stream, ignoring failures. */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
