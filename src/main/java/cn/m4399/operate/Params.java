/*
 * Serves only as a holder for Builder, which keeps string key-value pairs in insertion order and
 * renders them with a format.
 */
package cn.m4399.operate;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Params {
    /**
     * Ordered key-value pairs.
     */
    public static class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();

        public Builder put(String key, Object value) {
            // Values are stored as strings, so null becomes the text null. Putting a key that
            // already exists replaces its value but keeps its first position.
            values.put(key, String.valueOf(value));
            return this;
        }

        /**
         * Formats each pair with fmt (key, then value) and joins them with separator.
         */
        public String join(String fmt, String separator) {
            // For example, the pairs a=1 and b=2 with fmt %s=%s and separator & give a=1&b=2; with
            // no pairs, the result is an empty string.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(String.format(fmt, e.getKey(), e.getValue()));
            }
            return sb.toString();
        }
    }
}
