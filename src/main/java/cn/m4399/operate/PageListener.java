/*
 * Callback that hears a page has finished loading, with its URL and a message.
 */
package cn.m4399.operate;

public interface PageListener {
    void onPageFinished(String url, String message);
}
