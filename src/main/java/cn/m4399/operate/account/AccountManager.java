package cn.m4399.operate.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.app.HtmlFragment;
import result.Result;

/**
 * Opens the login and hands its result to the pending callback, which SdkProvider keeps.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager instance() {
        return INSTANCE;
    }

    /**
     * The game box OAuth when the game box is installed, else the web login page, in the host activity.
     */
    public void submit(ResultCallback callback) {
        SdkProvider.getHost().setCallback(callback);
        boolean gameBox = ActivityUtils.isGameBoxInstalled();
        Bundle args = new Bundle();
        args.putString("LoginRelayFragment.KEY_ACTION_OAUTH", "com.m4399.gamecenter.action.OAUTH");
        HtmlFragment.builder().setFragment(gameBox ? GameBoxFragment.class : LoginWebFragment.class)
                .setUrl("https://api.example/openapiv2/oauth.html?client_id=" + AppContext.getConfig().getGameKey()
                        + "&redirect_uri=https://m.4399api.com/openapi/oauth-callback.html")
                .setArguments(args)
                .start(SdkProvider.getHost().currentActivity(), OperateActivity.class);
    }

    /**
     * Takes the pending callback and completes it on the main thread.
     */
    public void deliver(final Result result) {
        final ResultCallback callback = SdkProvider.getHost().getCallback();
        SdkProvider.getHost().setCallback(null);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }

    /**
     * Completes at once from a valid saved session, else logs in again.
     */
    public void retryLogin(Activity activity, int requestCode, ResultCallback callback) {
        UserModel user = SdkProvider.getHost().user();
        if (user.isValid()) {
            callback.onResult(new Result(100, true, "success", user));
        } else {
            submit(new LoginRetryCallback(activity, requestCode, callback));
        }
    }

    public void logout() {
        SdkProvider.getHost().clear();
        LoginFlags.setFlag(false);
    }
}
