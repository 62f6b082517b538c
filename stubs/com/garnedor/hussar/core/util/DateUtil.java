// Stand-in for the maker's core library (com.garnedor.hussar.core), which can't be had: only the member the plugin calls.
package com.garnedor.hussar.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
