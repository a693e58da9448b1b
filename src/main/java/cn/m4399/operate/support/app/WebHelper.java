/*
 * Configures one WebView on construction. JavaScript is turned on, a client routes URL loads
 * through the current rules and sends page-finished events to the current listener, and downloads
 * go to an optional GameDownloader. loadUrl replaces the rules and the listener on each load. A
 * static flag clears the cache once, for the next helper built.
 */
package cn.m4399.operate.support.app;

import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.GameDownloader;
import cn.m4399.operate.PageListener;
import cn.m4399.operate.UrlRule;

/**
 * Drives a web page: URL rules, page-finished listener, downloads and JS interfaces.
 */
public class WebHelper {
    /**
     * Shared by all helpers; consumed and reset by the first constructor that sees it true.
     */
    static boolean clearCache;
    private final WebView view;
    private final PageListener owner;
    private PageListener listener;
    private UrlRule[] rules = {};
    private GameDownloader downloader;

    public WebHelper(WebView view, PageListener owner) {
        this.view = view;
        // The owner is kept apart as the fallback listener for when loadUrl gets null.
        this.owner = listener = owner;
        view.getSettings().setJavaScriptEnabled(true);
        if (clearCache) {
            view.clearCache(true);
            clearCache = false;
        }
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                // The first matching rule decides.
                for (UrlRule rule : rules) {
                    if (rule.matches(url)) {
                        // The rule's return value becomes the client's answer: true means the
                        // WebView does not load the URL itself.
                        return rule.handle(v, url);
                    }
                }
                // No rule matched, so the WebView loads the URL.
                return false;
            }

            @Override
            public void onPageFinished(WebView v, String url) {
                listener.onPageFinished(url, v.getTitle());
            }
        });
        view.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String agent, String disposition, String mime, long length) {
                // Without a downloader, download requests are ignored.
                if (downloader != null) {
                    downloader.download(url);
                }
            }
        });
    }

    public void addJsInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public void setDownloader(GameDownloader downloader) {
        this.downloader = downloader;
    }

    public void loadUrl(String url, PageListener listener, UrlRule... rules) {
        this.listener = listener != null ? listener : owner;
        // Replaces the rules; a call with none leaves an empty array, so every URL loads in the
        // view.
        this.rules = rules;
        view.loadUrl(url);
    }

    public String getUserAgent() {
        return view.getSettings().getUserAgentString();
    }

    /**
     * @return true when the page went back in its own history
     */
    public boolean handlesUrl(String url) {
        // Going back a page when the history allows lets a back press stay inside the web view.
        if (view.canGoBack()) {
            view.goBack();
            return true;
        }
        return false;
    }
}
