// Stand-in for the maker's core library (com.garnedor.hussar.core), which can't be had: only the members the plugin calls.
package com.garnedor.hussar.core.support;

import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties that {@link #orderStore} writes in the order they were set.
 */
public class OrderedProperties extends Properties {

    private final Map<Object, Object> ordered = new LinkedHashMap<>();

    @Override
    public synchronized Object setProperty(String key, String value) {
        ordered.put(key, value);
        return super.setProperty(key, value);
    }

    public void orderStore(OutputStream out, String comments) throws IOException {
        // Properties.store writes the entries in the order that entrySet() gives them
        new Properties() {
            @Override
            public Set<Map.Entry<Object, Object>> entrySet() {
                return ordered.entrySet();
            }
        }.store(out, comments);
    }
}
