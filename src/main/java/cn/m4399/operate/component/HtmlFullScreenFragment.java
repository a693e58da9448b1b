/*
 * Extends HtmlFragment with a full-screen layout whose views are wired in initViews after the base
 * class's setup. The top bar's back action and the nav return button share one listener, which
 * asks onBackPressed first and leaves the page only when it returns false. Subclasses can block
 * leaving with setCancelable, replace close handling by overriding onCloseClicked, and hide nav
 * items by id.
 */
package cn.m4399.operate.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.TopBar;

/**
 * A web page with a top bar (title, back, actions) and a navigation bar (return, close).
 */
public class HtmlFullScreenFragment extends HtmlFragment {
    protected WebView webView;
    protected TopBar topBar;
    private boolean cancelable = true;

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_ope_ui_html_full_screen");
    }

    @Override
    protected void initViews() {
        super.initViews();
        webView = (WebView) findView(ResUtils.viewId("m4399_ope_id_web_view"));
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onBackPressed()) {
                    finishPage();
                }
            }
        };
        topBar = new TopBar(rootView).title(title).leftAction(back);
        findView(ResUtils.viewId("m4399_nav_return")).setOnClickListener(back);
        findView(ResUtils.viewId("m4399_ope_id_nav_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });
    }

    /**
     * Back goes back in the page's history; when there is none it leaves only if cancelable.
     */
    @Override
    public boolean onBackPressed() {
        // True means the back press is handled: either webHelper dealt with the current URL, or
        // the page is not cancelable and stays open. With cancelable false and nothing handled,
        // back is swallowed, so the close control is the only way out unless onCloseClicked is
        // overridden.
        return webHelper.handlesUrl(url) || !cancelable;
    }

    protected void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    protected void setNavVisible(int id, boolean visible) {
        rootView.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void onCloseClicked() {
        finishPage();
    }

    /**
     * May be called from a JS thread.
     */
    public void finish() {
        // The post defers finishPage to the main thread, so the caller returns at once and the
        // page closes on a later loop turn.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                finishPage();
            }
        });
    }
}
