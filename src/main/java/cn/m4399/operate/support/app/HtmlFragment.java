/*
 * Fragment page showing a WebView. prepare reads url and title from the arguments, initViews wraps
 * the WebView in a WebHelper with this fragment as page listener, and onViewCreated loads the url.
 * Builder writes title, url, mode and any extra bundle into the arguments and starts a host
 * activity naming the fragment class, which AbsActivity then instantiates. Subclasses can stop
 * view creation by returning false from onInitialize.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.Logger;
import cn.m4399.operate.PageListener;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.OperateFragment;

/**
 * A web page; title, url and mode come from the arguments the Builder writes.
 */
public class HtmlFragment extends OperateFragment implements PageListener {
    protected String url, title;
    protected WebHelper webHelper;

    protected boolean onInitialize() {
        return true;
    }

    @Override
    protected boolean prepare() {
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
            title = args.getString("title");
        }
        // The fields are read before onInitialize so subclasses can check url and title there;
        // with no arguments both stay null.
        return onInitialize();
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layoutId("m4399_ope_ui_html_fragment");
    }

    @Override
    protected void initViews() {
        webHelper = new WebHelper((WebView) findView(ResUtils.viewId("m4399_ope_id_web_view")), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initViews, so webHelper exists; passing null keeps this fragment as the
        // page-finished listener.
        webHelper.loadUrl(url, null);
    }

    @Override
    public void onPageFinished(String url, String message) {
        Logger.debug("page finished: %s, %s", url, message);
    }

    /**
     * The next web page created drops the web cache.
     */
    public static void clearCache() {
        // Sets a static flag that the next WebHelper constructor reads; that constructor clears
        // the cache and resets the flag.
        WebHelper.clearCache = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * Defaults to this class; setFragment picks a subclass such as a full-screen page.
         */
        private Class<? extends Fragment> fragment = HtmlFragment.class;
        private String title, url;
        private int mode;
        private Bundle extra;

        public Builder setFragment(Class<? extends Fragment> fragment) {
            this.fragment = fragment;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setArguments(Bundle extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Opens the fragment in the host activity with the arguments.
         */
        public void start(Activity activity, Class<? extends Activity> host) {
            // The extra bundle is copied, then title, url and mode are written over any same keys
            // it holds, so the builder's values win; mode is 0 unless set.
            Bundle args = extra != null ? new Bundle(extra) : new Bundle();
            args.putString("title", title);
            args.putString("url", url);
            args.putInt("mode", mode);
            // Only the class name travels in the intent; AbsActivity.onCreate instantiates the
            // fragment from that name.
            activity.startActivity(new Intent(activity, host)
                    .putExtra(AbsActivity.KEY_FRAGMENT, fragment.getName())
                    .putExtra(AbsActivity.KEY_ARGS, args));
        }
    }
}
