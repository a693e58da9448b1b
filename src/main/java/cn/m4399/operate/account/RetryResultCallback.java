/*
 * Receives the agreement dialog's answer for a LoginRetryCallback. Agreeing retries the login with
 * the owner's activity, request code and callback. Refusing with code 5 exits the app without
 * calling the callback, and any other failure reaches the callback as code 24.
 */
package cn.m4399.operate.account;

import cn.m4399.operate.AppPackageUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.provider.SdkProvider;
import result.Result;

class RetryResultCallback implements ResultCallback {
    final LoginRetryCallback owner;

    RetryResultCallback(LoginRetryCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Result result) {
        if (result.isSuccess()) {
            // Re-login
            AccountManager.instance().retryLogin(owner.activity, owner.requestCode, owner.callback);
        } else {
            if (result.getCode() == 5) {
                AppPackageUtils.exitApp(SdkProvider.getHost().currentActivity());
                return;
            }
            owner.callback.onResult(new Result(24, false,
                    result.getMessage()));
        }
    }
}
