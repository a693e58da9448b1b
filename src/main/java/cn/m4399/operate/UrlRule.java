package cn.m4399.operate;

import android.webkit.WebView;

/**
 * A rule for URLs a web page is about to load: a matching rule handles the URL instead.
 */
public interface UrlRule {
    boolean matches(String url);

    /**
     * @return true to keep the web view from loading the URL
     */
    boolean handle(WebView view, String url);
}
