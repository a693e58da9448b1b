/*
 * Null-tolerant string helper, and HTML parsing in legacy mode, which separates block elements by
 * two newlines.
 */
package cn.m4399.operate;

import android.text.Html;

public abstract class StringUtils {
    public static String safeString(String s) {
        return s == null ? "" : s;
    }

    public static CharSequence fromHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
