/*
 * Shows a bind-phone web page after login when the server settings allow it, and reports the
 * page's outcome to a callback. setup stores the settings in static fields. startBindPhone checks
 * them and waits for a status event before opening BindPhoneFragment. The fragment reads the same
 * statics for its cancel behavior and reports through the stored callback when it is destroyed, so
 * setup must run before startBindPhone and startBindPhone before the fragment closes.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.annotation.Keep;

import org.json.JSONObject;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.EventRegistry;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.StatusCallback;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.NavigationBar;
import result.Result;

import java.util.Observable;
import java.util.Observer;

public abstract class LoginBindPhone {

    private static String bindPhoneUrl;
    private static String bindPhoneTitle;
    private static boolean bindPhoneEnabled;
    private static boolean bindPhoneCancelable;
    private static ResultCallback bindPhoneCallback;

    /**
     * Takes the settings from the login data's "bind_phone"; null clears them.
     */
    public static void setup(JSONObject bindPhone) {
        // Missing keys read as false or "", so a null or empty object leaves binding disabled with
        // no URL.
        JSONObject json = bindPhone == null ? new JSONObject() : bindPhone;
        bindPhoneEnabled = json.optBoolean("enabled");
        bindPhoneUrl = json.optString("url");
        bindPhoneTitle = json.optString("title");
        bindPhoneCancelable = json.optBoolean("cancelable");
    }

    public static void startBindPhone(final Activity activity, ResultCallback callback) {
        // A dead activity returns without calling the callback at all.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }

        // When binding is disabled, or the URL is empty, Result.CANCELED is reported at once and
        // nothing opens.
        if (!bindPhoneEnabled) {
            callback.onResult(Result.CANCELED);
            return;
        }

        if (TextUtils.isEmpty(bindPhoneUrl)) {
            callback.onResult(Result.CANCELED);
            return;
        }

        // Static, so a later call replaces the callback the open fragment will report to.
        bindPhoneCallback = callback;

        EventRegistry.register(new StatusCallback() {
            @Override
            public void onStatus(int what, String message) {
                // Only status 0 opens the page; any other status opens nothing, and the callback
                // is not called here.
                if (what == 0) {
                    HtmlFragment.builder()
                            .setFragment(BindPhoneFragment.class)
                            .setTitle(bindPhoneTitle)
                            .setUrl(bindPhoneUrl)
                            .setMode(0)
                            .start(activity, OperateActivity.class);
                }
            }
        });
    }

    /**
     * Full-screen web page that closes when the page reports a result, when the close control is
     * used, or when the host reports a new UserModel. It reports once, from onDestroy.
     */
    public static class BindPhoneFragment extends HtmlFullScreenFragment implements Observer {
        /**
         * Stays 0 until the page calls onResult or result; 0 counts as failure unless the page is
         * cancelable.
         */
        private int resultCode;
        private String resultMessage;

        @Override
        protected void initViews() {
            super.initViews();

            if (!ActivityUtils.isAlive(getActivity())) {
                return;
            }

            setCancelable(bindPhoneCancelable);
            SdkProvider.getHost().addObserver(this);
            // Exposes onResult and result to page scripts under the name bindPhoneCallback.
            webHelper.addJsInterface(this, "bindPhoneCallback");

            final View navigation = findView(ResUtils.viewId("m4399_navigation_bar"));
            new NavigationBar(navigation).addTextItem(ResUtils.layoutId("m4399_ope_extension_nav_tools_single_text"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishPage();
                }
            });

            // Cancelable pages show a skip label on the right and hide the return button; other
            // pages hide the right item.
            if (bindPhoneCancelable) {
                TextView bar = (TextView) findView(ResUtils.viewId("m4399_operate_nav_right"));
                bar.setText(ResUtils.getString(ResUtils.stringId("m4399_ope_account_bind_skip")));
                bar.setTextSize(14.0f);
                bar.setTextColor(ResUtils.getColor(ResUtils.colorId("m4399_ope_color_bind_skip")));

                setNavVisible(ResUtils.viewId("m4399_nav_return"), false);
            } else {
                setNavVisible(ResUtils.viewId("m4399_operate_nav_right"), false);
            }
        }

        @Override
        public boolean onBackPressed() {
            // Returns false only when cancelable; a non-cancelable page returns true for back.
            if (bindPhoneCancelable) {
                return false;
            }

            return true;
        }

        @Override
        protected void onCloseClicked() {
            finishPage();
        }

        @Override
        public void onDestroy() {
            // Codes 2 and 1 count as success, and so does any close of a cancelable page. For
            // example, closing a non-cancelable page while resultCode is still 0 clears the
            // account flag and reports code 1 with a null message.
            if (resultCode == 2 || resultCode == 1 || bindPhoneCancelable) {
                bindPhoneCallback.onResult(new Result(0, true, resultMessage));
            } else {
                AccountFlow.setAccountFlag(false);
                bindPhoneCallback.onResult(new Result(1, false, resultMessage));
            }

            // Stops observing the host before the parent teardown.
            SdkProvider.getHost().removeObserver(this);
            super.onDestroy();
        }

        @JavascriptInterface
        @Keep
        public void onResult(int errorCode, String errorMsg) {
            resultCode = errorCode;
            resultMessage = errorMsg;
            // Closing the page leads to onDestroy, which reports these values.
            finishPage();
        }

        @JavascriptInterface
        @Keep
        public void result(int errorCode, String errorMsg) {
            // Records the outcome without closing the page; code 1 also hides the right nav item.
            resultCode = errorCode;
            resultMessage = errorMsg;

            if (errorCode == 1) {
                setNavVisible(ResUtils.viewId("m4399_operate_nav_right"), false);
            }
        }

        @Override
        public void update(Observable o, Object arg) {
            // Any UserModel update from the host closes the page; other arguments are ignored.
            if (arg instanceof UserModel) {
                finishPage();
            }
        }
    }
}
