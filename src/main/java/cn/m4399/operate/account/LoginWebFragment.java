/*
 * Web page used for login. It loads the given URL, gives the page a script bridge for starting
 * OAuth and for a package download, and watches for OAuth callback URLs. When a callback URL
 * loads, that URL is requested through HttpRequest and a successful response saves the session. In
 * both cases the result is logged, delivered to AccountManager and the page is closed. Back
 * delivers code 18 when webHelper does not handle the current URL, and activity results go to the
 * LoginHelper created in onInitialize.
 */
package cn.m4399.operate.account;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppPackageUtils;
import cn.m4399.operate.DownloadTask;
import cn.m4399.operate.GameDownloader;
import cn.m4399.operate.LogEvent;
import cn.m4399.operate.Logger;
import cn.m4399.operate.PageListener;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UrlRule;
import cn.m4399.operate.WindowHelper;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.LoadingDialog;
import http.HttpRequest;
import result.Result;

import java.io.File;

/**
 * 微信授权的 webview 界面，可提供微信服务，亦可直接访问外链。
 */
public class LoginWebFragment extends HtmlFragment {
    /**
     * Created in onInitialize and used by both onActivityResult and the script bridge.
     */
    private LoginHelper loginHelper;
    private String loginAction;
    /**
     * Set only by handleOauthCallback, so finishLogin must run after it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Dismisses the dialog shown by handleOauthCallback, then logs and delivers the result and
     * closes the page.
     */
    private void finishLogin(String url, Result result) {
        loadingDialog.dismiss();

        new LogEvent().setEvent("login.web.calllback")
                .setUrl(url)
                .setCode(result.getCode())
                .setMessage(result.getMessage())
                .send();

        AccountManager.instance().deliver(result);
        finishPage();
    }

    private void handleOauthCallback(final String url) {
        loadingDialog = new LoadingDialog(getActivity(), ResUtils.stringId("m4399_ope_loading"));
        loadingDialog.show();

        // The response is parsed as BaseAccountEvent. A failure finishes with the failed result,
        // and a success stores the session first.
        HttpRequest.instance().url(url).on(BaseAccountEvent.class, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                if (!result.isSuccess()) {
                    finishLogin(url, result);
                } else {
                    handleLoginResult(url, result);
                }
            }
        });
    }

    private void handleLoginResult(final String url, Result result) {
        // Saves the session data before finishLogin delivers the result.
        SessionStore.save(result.getData());
        finishLogin(url, result);
    }

    @Override
    protected boolean onInitialize() {
        // getArguments() must not be null here; a missing key falls back to the default action.
        loginAction = this.getArguments().getString("LoginRelayFragment.KEY_ACTION_OAUTH",
                "com.m4399.gamecenter.action.OAUTH");
        loginHelper = new LoginHelper();

        return super.onInitialize();
    }

    @Override
    public boolean onBackPressed() {
        // When webHelper handles the current URL, nothing else happens here; either way the method
        // returns true.
        if (!webHelper.handlesUrl(url)) {
            finishPage();

            // Cancelled manually.
            AccountManager.instance().deliver(new Result(18, false,
                    ResUtils.stringId("m4399_ope_account_login_user_cancelled")));
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        loginHelper.handleActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The script bridge and downloader are registered before setupWebCallbacks loads the URL.
        webHelper.addJsInterface(new WechatSupport(), "javaWechatLoginSupport");
        webHelper.setDownloader(new GameBoxDownloader());
        setupWebCallbacks();
        WindowHelper.setup(this.getActivity());
    }

    private void setupWebCallbacks() {
        // Loads url with a listener that logs each finished page, plus two URL rules.
        webHelper.loadUrl(url, new PageListener() {
            @Override
            public void onPageFinished(String url, String message) {
                LoginWebFragment.super.onPageFinished(url, message);

                new LogEvent().setEvent("login.web.load_url")
                        .setUrl(url)
                        .setUserAgent(webHelper.getUserAgent())
                        .setMessage(message)
                        .send();
            }
        }, new UrlRule() {
            @Override
            public boolean matches(String url) {
                // Matches only the OAuth callback page on four fixed hosts; as a prefix test it
                // also accepts any query string after the path.
                return url.startsWith("https://m.4399api.com/openapi/oauth-callback.html") ||
                        url.startsWith("https://lct-m.4399api.com/openapi/oauth-callback.html") ||
                        url.startsWith("https://ot-m.4399api.com/openapi/oauth-callback.html") ||
                        url.startsWith("https://ext-sdk.4399api2.com/openapi/oauth-callback.html");
            }

            @Override
            public boolean handle(WebView view, String url) {
                handleOauthCallback(url);
                return true;
            }
        }, new UrlRule() {
            @Override
            public boolean matches(String url) {
                // Any URL containing "sdk_54kf" is opened in a separate full-screen page.
                return url.contains("sdk_54kf");
            }

            @Override
            public boolean handle(WebView view, String url) {
                HtmlFullScreenFragment54.builder().setUrl(url)
                        .start(getActivity(), OperateActivity.class);
                // Unlike the callback rule, this one returns false after starting that page.
                return false;
            }
        });
    }

    /**
     * Page scripts call these methods under the name javaWechatLoginSupport.
     */
    @Keep
    public class WechatSupport {

        /**
         * @return true if installed
         */
        @JavascriptInterface
        @Deprecated
        public boolean isWechatInstalled() {
            return ActivityUtils.isWechatInstalled();
        }

        /**
         * Starts OAuth login with the action given in the arguments.
         */
        @JavascriptInterface
        public void doOauthLogin() {
            loginHelper.startOauth(LoginWebFragment.this, loginAction);
        }

        /**
         * @return true if installed
         */
        @JavascriptInterface
        @Deprecated
        public boolean isGameBoxInstalled() {
            return ActivityUtils.isGameBoxInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public void startDownloadGameBox() {
            // Returns silently when the activity is gone; otherwise the download starts on the UI
            // thread.
            if (!ActivityUtils.isAlive(getActivity())) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new GameBoxDownloader().download(SdkProvider.getHost().getGameBoxDownloadUrl());
                }
            });
        }

        @JavascriptInterface
        public int getUrlStatus(String url) {
            final String kGameBoxPackage = "com.m4399.gamecenter";
            // Returns the status GameDownloader reports for this URL and package name;
            // onTaskFinished only logs when that status is 0.
            return GameDownloader.of(url, kGameBoxPackage).getStatus();
        }
    }

    /**
     * Downloader fixed to the package name kGameBoxPackage; it installs the APK when the task
     * finishes successfully.
     */
    private static class GameBoxDownloader extends GameDownloader {

        @Override
        protected void onTaskFinished(DownloadTask task) {

            final String kGameBoxPackage = "com.m4399.gamecenter";

            int id;
            String path;
            // Status 0 only logs. A successful download is installed, a running one shows the
            // running toast, and anything else cancels the task.
            switch (GameDownloader.of(task.getUrl(), kGameBoxPackage).getStatus()) {
                case 0:
                    Logger.info("game box already download and use it");
                    return;
                case DownloadManager.STATUS_SUCCESSFUL:
                    path = task.getPath();
                    // A successful status with no file on disk shows the pending toast, cancels
                    // the task and returns before the final toast.
                    if (!new File(path).exists()) {
                        ToastUtils.showRes(ResUtils.stringId("m4399_download_toast_pending"));
                        task.cancel();
                        return;
                    }

                    // True only means the installer was started. For example, a file that exists
                    // but has no matching FileProvider authority gives false and the open-file
                    // toast.
                    boolean installed = AppPackageUtils.installApk(path);
                    id = ResUtils.stringId(installed ? "m4399_download_toast_success" :
                            "m4399_download_toast_open_file");
                    break;

                case DownloadManager.STATUS_RUNNING:
                    id = ResUtils.stringId("m4399_download_toast_running");
                    break;
                default:
                    task.cancel();
                    id = ResUtils.stringId("m4399_download_toast_pending");
                    break;
            }

            ToastUtils.showRes(id);
        }

        @Override
        public void download(String url) {
            // Always passes the same package name as kGameBoxPackage, whatever url is.
            super.start(url, "com.m4399.gamecenter");
        }

    }
}
