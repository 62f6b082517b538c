// Stand-in for the maker's core library (com.garnedor.hussar.core), which can't be had: only the members the plugin calls.
package com.garnedor.hussar.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Streams {

    private Streams() {
    }

    public static void write(OutputStream out, byte[] bytes) throws IOException {
        out.write(bytes);
    }

    /**
     * Copies the rest of {@code in} to {@code out}; both are left open.
     */
    public static void write(OutputStream out, InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static byte[] readBytesAndClose(InputStream in) throws IOException {
        try (InputStream closing = in) {
            return FileUtil.getByte(closing);
        }
    }
}
