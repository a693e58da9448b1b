/*
 * Opens a SharedPreferences file per configured app id. Instance methods let a caller chain
 * several writes on one editor and commit them with a single apply, while static helpers do one
 * read or one write-and-apply each. String values are encoded on write and decoded on read; ints,
 * floats and booleans are stored unchanged.
 */
package cn.m4399.operate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each static helper opens a new instance on the "<appId>_pref" file. Keys are always passed
 * through encode, so raw keys never match stored entries.
 */
public class PrefStore {

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public static int getInt(String key, int defValue) {
        return PrefStore.open().readInt(key, defValue);
    }

    static String decode(String encoded) {
        return StringCodec.decode(encoded);
    }

    public static String getString(String k, String def) {
        return PrefStore.open().readString(k, def);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return PrefStore.open().readBoolean(key, defValue);
    }

    static String encode(String k) {
        return StringCodec.encode(k);
    }

    /**
     * Created on first use and reused, so chained writes gather in one editor until apply.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = prefs.edit();
        }
        return editor;
    }

    public static PrefStore open() {
        final PrefStore preference = new PrefStore();
        // Each appId gets its own file, so AppContext must be configured before first use.
        final String prefsKey = AppContext.getConfig().appId + "_pref";
        preference.prefs =
                AppContext.getContext().getSharedPreferences(prefsKey, Context.MODE_PRIVATE);
        return preference;
    }

    public static void putFloat(String k, float v) {
        PrefStore.open().writeFloat(k, v).apply();
    }

    public static void putInt(String k, int v) {
        PrefStore.open().writeInt(k, v).apply();
    }

    public static void putString(String k, String s) {
        PrefStore.open().writeString(k, s).apply();
    }

    public static float getFloat(String key, float defValue) {
        return PrefStore.open().readFloat(key, defValue);
    }

    public static void putBoolean(String k, boolean v) {
        PrefStore.open().writeBoolean(k, v).apply();
    }

    public static void remove(String k) {
        PrefStore.open().removeKey(k).apply();
    }

    /**
     * Commits through Editor.apply, which writes asynchronously; with no prior write it still
     * creates an empty editor.
     */
    public void apply() {
        getEditor().apply();
    }

    private PrefStore() {
    }

    public float readFloat(String key, float defValue) {
        return prefs.getFloat(encode(key), defValue);
    }

    public int readInt(String key, int defValue) {
        return prefs.getInt(encode(key), defValue);
    }

    public String readString(String key, String defValue) {
        // Checking the encoded key first means a missing entry returns defValue as is rather than
        // passing it through decode.
        return prefs.contains(encode(key)) ? decode(prefs.getString(encode(key), defValue))
                : defValue;
    }

    public boolean readBoolean(String key, boolean defValue) {
        return prefs.getBoolean(encode(key), defValue);
    }

    public PrefStore writeFloat(String key, float value) {
        getEditor().putFloat(encode(key), value);
        return this;
    }

    public PrefStore writeInt(String key, int value) {
        getEditor().putInt(encode(key), value);
        return this;
    }

    public PrefStore writeString(String key, String value) {
        // A null value writes nothing and leaves any existing entry; removeKey deletes one.
        if (value != null) {
            getEditor().putString(encode(key), encode(value));
        }
        return this;
    }

    public PrefStore writeBoolean(String key, boolean value) {
        getEditor().putBoolean(encode(key), value);
        return this;
    }

    public PrefStore removeKey(String key) {
        getEditor().remove(encode(key));
        return this;
    }
}
