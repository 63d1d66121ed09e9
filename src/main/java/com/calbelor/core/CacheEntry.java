/*
 * A named cache entry holding string attributes, a version and a timestamp. serialize writes it
 * with DataOutputStream in this order: the name as modified UTF-8, the attribute count as a short,
 * each key and value cut to 255 by IoUtils, then version and timestamp as longs. An IOException
 * gives an empty array. The constructor leaves timestamp at 0.
 */
package com.calbelor.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

final class CacheEntry {
    private String name;
    private Map attributes;
    private long version;
    private long timestamp;
    private boolean dirty;

    public CacheEntry(String name, Map attrs, long version) {
        this.name = name;
        attributes = attrs;
        this.version = version;
        dirty = false;
    }

    public final byte[] serialize() {
        DataOutputStream out = null;
        byte[] binary = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);

            out.writeUTF(name);

            if (attributes == null) {
                out.writeShort(0);
            } else {
                // writeShort keeps only the low 16 bits of the size. Keys and values are cast to
                // String, and a ClassCastException is not caught here.
                out.writeShort(attributes.size());
                for (Object pair0 : attributes.entrySet()) {
                    Map.Entry pair = (Map.Entry) pair0;
                    String key = (String)pair.getKey();
                    String value = (String)pair.getValue();
                out.writeUTF(IoUtils.truncate(key, 255));
                out.writeUTF(IoUtils.truncate(value, 255));
                }
            }

            out.writeLong(version);
            out.writeLong(timestamp);
            out.flush();

            binary = bytes.toByteArray();
        } catch (IOException e) {
            binary = new byte[0];
        } finally {
            IoUtils.closeQuietly(out);
        }

        return binary;
    }
}
