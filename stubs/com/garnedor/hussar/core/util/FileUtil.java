// Stand-in for the maker's core library (com.garnedor.hussar.core), which can't be had: only the member the plugin calls.
package com.garnedor.hussar.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The rest of the stream; the stream is left open.
     */
    public static byte[] getByte(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Streams.write(out, in);
        return out.toByteArray();
    }
}
