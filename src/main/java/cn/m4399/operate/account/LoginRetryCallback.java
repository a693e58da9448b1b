/*
 * Wraps a login request's callback. Success saves the session and asks for agreement, code 200
 * retries the login, and any other failure reaches the caller as code 24 with the original
 * message.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SessionStore;
import result.Result;

class LoginRetryCallback implements ResultCallback {
    final Activity activity;
    final int requestCode;
    final ResultCallback callback;

    LoginRetryCallback(Activity a, int reqCode, ResultCallback cb) {
        activity = a;
        requestCode = reqCode;
        callback = cb;
    }

    @Override
    public void onResult(Result result) {
        if (result.isSuccess()) {
            SessionStore.save(result.getData());
            // The dialog's answer goes to RetryResultCallback, which retries the login or exits
            // the app.
            new AgreementDialog(activity, null, new RetryResultCallback(this)).show();
            return;
        }

        if (result.getCode() == 200) {
            AccountManager.instance().retryLogin(activity, requestCode, callback);
        } else {
            callback.onResult(new Result(24, false, result.getMessage()));
        }
    }
}
