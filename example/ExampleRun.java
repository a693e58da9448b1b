/*
 * Drives one login end to end under Robolectric. The game activity starts the SDK and requests a
 * login in onCreate. The test then builds the activity the game started next as the SDK page,
 * feeds a redirect into that page's WebViewClient, and runs the main looper until the login
 * callback fills the shared static returned. The test fails unless a successful result arrives
 * within the loop's bound.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.account.AccountFlow;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.UserModel;
import result.Result;
import standin.StandInServer;

/**
 * A game's host activity that starts the SDK and asks for a login, run under Robolectric against
 * the stand-in server. The player's part is played here: the login page sends the browser to the
 * OAuth callback, and the player agrees to the agreement.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Written by the login callback and polled by run(); null means no result yet. It is static
     * because GameActivity is a static nested class, which cannot reach fields of the test
     * instance.
     */
    static Result returned;

    public static class GameActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AppContext.start(new AppContext.Builder(this));
            // The request is made during onCreate, so setup() in run() triggers it; run() expects
            // the callback to arrive while it idles the main looper.
            AccountFlow.requestLogin(this, 1, new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    returned = result;
                    System.out.println("requestLogin returned: " + result + (result.getData() instanceof UserModel ?
                            ", uid " + ((UserModel) result.getData()).uid : ""));
                }
            });
        }
    }

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The login page is built from the intent the game started next, so it receives whatever
        // extras the SDK put into that intent.
        OperateActivity page = Robolectric.buildActivity(OperateActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(ResUtils.id("m4399_ope_id_web_view"));
        System.out.println("login page: " + shadowOf(web).getLastLoadedUrl());
        // Calls the page's WebViewClient directly, as if the browser had been sent to the OAuth
        // callback with a code; this is how the player's login is played here.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://m.4399api.com/openapi/oauth-callback.html?code=example-player");
        // The wait is bounded at 500 rounds of about 20 ms each (roughly 10 s plus the work done)
        // and stops as soon as returned is set. Each round runs pending main-looper tasks and taps
        // agree on the agreement dialog if one is showing.
        for (int i = 0; i < 500 && returned == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View agree = dialog != null && dialog.isShowing() ? dialog.findViewById(ResUtils.id("m4399_ope_id_agreement_agree")) : null;
            if (agree != null) {
                agree.performClick();
            }
            Thread.sleep(20);
        }
        // Stopped before the check, so a login that did not succeed still reaches stop().
        server.stop();
        if (returned == null || !returned.isSuccess()) {
            throw new AssertionError("login did not complete: " + returned);
        }
    }
}
