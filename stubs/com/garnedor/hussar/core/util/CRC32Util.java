// Stand-in for the maker's core library (com.garnedor.hussar.core), which can't be had: only the member the plugin calls.
package com.garnedor.hussar.core.util;

import java.util.zip.CRC32;

public final class CRC32Util {

    private CRC32Util() {
    }

    public static long crc32Encrypt(byte[] bytes) {
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);
        return crc32.getValue();
    }
}
