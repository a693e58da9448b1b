/*
 * Runs the game box login. startOauth launches the game center's OAuth intent from a fragment, and
 * that fragment's result must be passed to handleActivityResult, which ignores any other request
 * code. A missing code or a cancelled result ends as a cancellation. Otherwise the code is
 * exchanged over HTTP and a successful reply is saved as the session. Each outcome goes through
 * AccountManager.deliver before the activity closes.
 */
package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SessionStore;
import http.HttpRequest;
import result.Result;

/**
 * The game box OAuth: an intent for a result whose auth code the OAuth callback turns into a login.
 */
public class LoginHelper {
    static final int REQUEST_OAUTH = 0x4399;

    public void startOauth(Fragment fragment, String action) {
        // setPackage limits the intent to the game center app, and the configured game key is sent
        // as client_id.
        Intent intent = new Intent(action).setPackage("com.m4399.gamecenter")
                .putExtra("client_id", AppContext.getConfig().getGameKey());
        fragment.startActivityForResult(intent, REQUEST_OAUTH);
    }

    public void handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_OAUTH) {
            return;
        }
        String code = data == null ? null : data.getStringExtra("code");
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(code)) {
            // Passes code 18 with the cancelled message's resource id, not its text.
            finish(activity, new Result(18, false, ResUtils.stringId("m4399_ope_account_login_user_cancelled")));
            return;
        }
        // Uri.encode escapes the code, so characters such as & or = cannot break the query.
        HttpRequest.instance().url("https://m.4399api.com/openapi/oauth-callback.html?code=" + Uri.encode(code))
                .on(BaseAccountEvent.class, new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        if (result.isSuccess()) {
                            SessionStore.save(result.getData());
                        }
                        finish(activity, result);
                    }
                });
    }

    // Closing the host activity lets the game's activity show the agreement dialog.
    private static void finish(Activity activity, Result result) {
        AccountManager.instance().deliver(result);
        if (activity != null) {
            activity.finish();
        }
    }
}
