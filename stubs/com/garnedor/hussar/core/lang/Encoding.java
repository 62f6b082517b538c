// Stand-in for the maker's core library (com.garnedor.hussar.core), which can't be had: only the member the plugin calls.
package com.garnedor.hussar.core.lang;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Encoding {

    public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;

    private Encoding() {
    }
}
