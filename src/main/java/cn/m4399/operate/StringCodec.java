package cn.m4399.operate;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * A reversible data encoding (Base64 of the UTF-8 bytes) that keeps stored keys and values free of
 * characters the preference file would escape.
 */
public abstract class StringCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String s) {
        return Base64.encodeToString(s.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decode(String s) {
        return new String(Base64.decode(s, Base64.NO_WRAP), UTF8);
    }
}
