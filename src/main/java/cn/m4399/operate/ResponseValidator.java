package cn.m4399.operate;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Checks that a reply holds the expected value under each key.
 */
public class ResponseValidator {
    private final Map<String, Object> expected = new LinkedHashMap<>();

    public ResponseValidator expect(Object value, String key) {
        expected.put(key, value);
        return this;
    }

    /**
     * Values are compared as text, so 1 matches "1". A null reply fails.
     */
    public boolean validate(JSONObject data) {
        if (data == null) {
            return false;
        }
        for (Map.Entry<String, Object> e : expected.entrySet()) {
            if (!String.valueOf(e.getValue()).equals(data.optString(e.getKey(), null))) {
                return false;
            }
        }
        return true;
    }
}
