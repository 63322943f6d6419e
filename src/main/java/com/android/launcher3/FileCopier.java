package com.android.launcher3;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileAlreadyExistsException;

public final class FileCopier {

    /**
     * Copies the file {@code from} to {@code to} and returns {@code to}. An existing target is
     * replaced only with {@code overwrite}.
     */
    public static File copyFile(File from, File to, boolean overwrite) throws IOException {
        if (to.exists() && !overwrite) {
            throw new FileAlreadyExistsException(to.getPath());
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            StreamUtils.copyTo(in, out);
        }
        return to;
    }
}
