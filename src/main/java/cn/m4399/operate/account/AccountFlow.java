/*
 * Static entry points for account handling: reacting to a few auth error codes, setting the login
 * flag, starting a login wrapped in retry handling, and clearing the host's session.
 */
package cn.m4399.operate.account;

import android.app.Activity;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserCenterHelper;
import cn.m4399.operate.provider.SdkProvider;

public abstract class AccountFlow {
    public static void handleAuthErrorCode(final Activity activity, int errCode, final String errMsg) {
        // Only codes 606 to 609 act and all others are ignored. The work runs on the UI thread
        // because it closes UI and shows a toast.
        if (errCode == 606 || errCode == 607 || errCode == 608 || errCode == 609) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserCenterHelper.closeUserCenter(activity);
                    AccountFlow.setAccountFlag(false);
                    ToastUtils.showText(errMsg);
                }
            });
        }
    }

    public static void setAccountFlag(boolean used) {
        LoginFlags.setFlag(used);
    }

    public static void requestLogin(Activity activity, int requestCode, ResultCallback callback) {
        // LoginRetryCallback wraps the caller's callback, so the agreement step and failures are
        // handled before that callback is reached.
        AccountManager.instance().submit(new LoginRetryCallback(activity, requestCode, callback));
    }

    public static void clearSession() {
        SdkProvider.getHost().clear();
    }
}
