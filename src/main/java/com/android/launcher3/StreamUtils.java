package com.android.launcher3;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    public static final int DEFAULT_BUFFER_SIZE = 8192;

    /**
     * Copies the rest of {@code in} to {@code out} and returns the number of bytes copied.
     */
    public static long copyTo(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long copied = 0;
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
            copied += read;
        }
        return copied;
    }

    /**
     * Closes the closeable. With a cause (the error that ended its use), a failure to close is
     * added to the cause as suppressed instead of thrown.
     */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
