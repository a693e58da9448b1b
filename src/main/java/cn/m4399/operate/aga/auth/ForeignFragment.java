/*
 * Full-screen web page for real-name and guardian verification. The page reports completion
 * through send or finishActivity, which set realnameDone. When the fragment is destroyed with that
 * flag set, syncRealname reloads the user and sends a heartbeat. On a final result it broadcasts
 * the anti-addiction action, logs out a user whose heartbeat counts as logged in, and closes the
 * anti dialogs.
 */
package cn.m4399.operate.aga.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.account.LoginStatusUtils;
import cn.m4399.operate.aga.anti.AntiActions;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

import result.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class ForeignFragment extends HtmlFullScreenFragment {
    private boolean realnameDone;

    private void syncRealname() {
        // Captured up front; the callbacks use this reference and skip the broadcast when it is
        // null.
        final Activity activity = getActivity();
        SdkProvider.instance().loadUser(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                if (result.isSuccess()) {
                    // userTriggered is false and alertOnError is true, so request errors offer a
                    // retry alert and the outcome reaches the callback below.
                    SdkProvider.instance().anti().requestHeartbeat((UserModel) result.getData(), false, true,
                            new ResultCallback() {
                                @Override
                                public void onResult(Result result) {
                                    // A retryable result only shows its message; any other result
                                    // is treated as final.
                                    if (LoginStatusUtils.isRetryable(result)) {
                                        ToastUtils.show(result.getMessage());
                                    } else {
                                        Intent intent = new Intent(AntiActions.ACTION_ANTI_ADDICTION);
                                        if (activity != null) {
                                            activity.getApplicationContext().sendBroadcast(intent);
                                        }

                                        // When the heartbeat result counts as a login success, the
                                        // current login is ended.
                                        if (LoginStatusUtils.isLoginSucceeded(result)) {
                                            LoginStatusUtils.logout();
                                        }
                                        SdkProvider.instance().anti().dismissDialog();
                                    }
                                }
                            });
                } else {
                    ToastUtils.show(result.getMessage());
                }
            }
        });
        // return canceled by user
        if (SdkProvider.instance().getCallback() != null) {
            SdkProvider.instance().getCallback().onResult(Result.CANCELED);
        }
    }

    @Override
    public void onDestroy() {
        // Syncing happens only after the page reported completion; otherwise closing the page does
        // nothing extra.
        if (this.realnameDone) {
            syncRealname();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView.addJavascriptInterface(new ForeignJsInterface(), "android");
        // The fragment itself is exposed as AppBridge so the page can call send.
        webView.addJavascriptInterface(this, "AppBridge");
        super.onViewCreated(view, savedInstanceState);
    }

    @JavascriptInterface
    @Keep
    public void send(String param) {
        try {
            JSONObject message = new JSONObject(param);
            String name = message.optString("name", "");
            // Any of these three event names marks completion; other names are ignored, and
            // malformed JSON only prints its stack trace.
            if ("sec:abroad/realname/success".equals(name) ||
                    "sec:guardian/updated".equals(name) ||
                    "sec:realname/updated".equals(name)) {
                realnameDone = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Keep
    private class ForeignJsInterface {
        @JavascriptInterface
        public String device() {
            return SdkProvider.instance().getDevice();
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void finishActivity(String data) {
            // Closing from the page counts as completion, so onDestroy will sync.
            realnameDone = true;
            finish();
        }
    }
}
