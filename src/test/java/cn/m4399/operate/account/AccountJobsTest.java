/*
 * Drives the login and account flows end to end against the test server: web-page login, the game
 * box OAuth route, the agreement dialog, result retry mapping, bind-phone, auth error codes and
 * session clearing. Each flow opens an OperateActivity whose intent names a fragment class in the
 * AbsActivity.fragment extra, and the helpers read that intent, build the host and find its
 * WebView. Results collect in got, and every value the host's observer hears collects in heard, so
 * tests check both the callback and the user notification. Asynchronous steps are awaited by
 * pumping the main looper.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SdkManager;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.TestSdk;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import http.HttpRequest;
import result.Result;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The callback URL the login page reports. Adding a code and requesting it through the sync
     * builder logs in on the server.
     */
    private static final String OAUTH = "https://m.4399api.com/openapi/oauth-callback.html?code=";
    private final List<Result> got = new ArrayList<>();
    private final List<Object> heard = new ArrayList<>();
    private FragmentActivity game;

    @Before
    public void setUp() throws Exception {
        game = TestSdk.start();
        // Clears any session an earlier test left, so every test starts logged out.
        AccountFlow.clearSession();
        // Records each argument the host notifies, such as the UserModel after login or after
        // clearing.
        SdkProvider.getHost().addObserver((o, arg) -> heard.add(arg));
    }

    /**
     * Fails unless the next started activity names the expected fragment class, so each step
     * proves which page opened.
     */
    private Intent next(Class<?> page) {
        Intent i = shadowOf(game).getNextStartedActivity();
        assertEquals(page.getName(), i.getStringExtra("AbsActivity.fragment"));
        return i;
    }

    private ActivityController<OperateActivity> host(Class<?> page) {
        return Robolectric.buildActivity(OperateActivity.class, next(page)).setup();
    }

    private static WebView web(Activity a) {
        return a.findViewById(ResUtils.id("m4399_ope_id_web_view"));
    }

    private void install(String pkg) {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        shadowOf(game.getPackageManager()).installPackage(p);
    }

    private Dialog agreement() throws Exception {
        // The dialog appears only after the login reply, so it is awaited. It must belong to the
        // game activity, not to the login page that has closed.
        TestSdk.await(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        assertSame(game, d.getOwnerActivity());
        return d;
    }

    private static void click(Dialog d, String id) {
        d.findViewById(ResUtils.id(id)).performClick();
    }

    private static void toast(String name) throws Exception {
        TestSdk.await(() -> ResUtils.string(name).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Map<String, String> lastRequest() {
        return TestSdk.server.requests.get(TestSdk.server.requests.size() - 1);
    }

    /**
     * Logs in without any UI by saving the server's result object as the session.
     */
    private static void login(String code) {
        SessionStore.save(HttpRequest.builder().url(OAUTH + code).sync().getJson().optJSONObject("result"));
    }

    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * A Result with an empty message, used to probe the status predicates.
     */
    private static Result r(int code, boolean ok) {
        return new Result(code, ok, "");
    }

    @Test
    public void loginThroughWebPageSavesSessionThenAgreementCompletesIt() throws Exception {
        // With type 1, the web login page opens.
        AccountFlow.requestLogin(game, 1, got::add);
        OperateActivity page = host(LoginWebFragment.class).get();
        WebView web = web(page);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("oauth.html?client_id=demo_game_key"));
        // The page's client takes over the callback URL, sends the code to the server and closes
        // the page before the agreement dialog appears.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, OAUTH + "c1"));
        Dialog d = agreement();
        assertTrue(page.isFinishing());
        assertEquals("c1", lastRequest().get("code"));
        UserModel user = SdkProvider.getHost().user();
        assertTrue(user.isValid());
        assertSame(user, heard.get(heard.size() - 1));
        // The read link opens the agreement URL in a new page and leaves the dialog open.
        click(d, "m4399_ope_id_atv_read");
        assertEquals(ResUtils.string("m4399_ope_account_agreement_url"),
                shadowOf(game).getNextStartedActivity().getBundleExtra("AbsActivity.arguments").getString("url"));
        // Back is ignored: the dialog stays and no result is sent until the user answers.
        d.onBackPressed();
        assertTrue(d.isShowing());
        assertTrue(got.isEmpty());
        // Agreeing closes the dialog and delivers code 100 with the logged-in user as data.
        click(d, "m4399_ope_id_agreement_agree");
        assertFalse(d.isShowing());
        assertEquals(100, got.get(0).getCode());
        assertSame(user, got.get(0).getData());
    }

    @Test
    public void refuseExitsOtherFailuresGive24And200Retries() throws Exception {
        LoginRetryCallback retry = new LoginRetryCallback(game, 1, got::add);
        // Refusing the agreement exits the game and sends no result.
        new AgreementDialog(game, null, new RetryResultCallback(retry)).show();
        click(ShadowDialog.getLatestDialog(), "m4399_ope_id_agreement_refuse");
        assertTrue(game.isFinishing());
        assertTrue(got.isEmpty());
        // Failures other than 200 become code 24 with the message kept, whether they pass through
        // RetryResultCallback or reach the retry callback directly.
        new RetryResultCallback(retry).onResult(new Result(7, false, "bad"));
        retry.onResult(new Result(9, false, "net"));
        assertEquals("24bad 24net", got.get(0).getCode() + got.get(0).getMessage() + " "
                + got.get(1).getCode() + got.get(1).getMessage());
        // Code 200 restarts login instead, opening the web page again without adding a result.
        retry.onResult(new Result(200, false, "again"));
        next(LoginWebFragment.class);
        assertEquals(2, got.size());
    }

    @Test
    public void webLoginPageRulesBackAndWechatBridge() throws Exception {
        AccountManager.instance().submit(got::add);
        OperateActivity page = host(LoginWebFragment.class).get();
        WebView web = web(page);
        // A URL with sdk_54kf=1 is not taken over by the client, yet it still opens
        // HtmlFullScreenFragment54.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://api.example/kf?sdk_54kf=1"));
        next(HtmlFullScreenFragment54.class);
        LoginWebFragment.WechatSupport js = (LoginWebFragment.WechatSupport) shadowOf(web).getJavascriptInterface("javaWechatLoginSupport");
        assertFalse(js.isWechatInstalled() || js.isGameBoxInstalled());
        String url = SdkProvider.getHost().getGameBoxDownloadUrl();
        // getUrlStatus is -1 before any download, 2 while one is running and 0 once the package is
        // installed.
        assertEquals(-1, js.getUrlStatus(url));
        js.startDownloadGameBox();
        ShadowDownloadManager dm = shadowOf((DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE));
        DownloadManager.Request req = dm.getRequest(0);
        assertEquals(url, shadowOf(req).getUri().toString());
        shadowOf(req).setStatus(DownloadManager.STATUS_RUNNING);
        assertEquals(2, js.getUrlStatus(url));
        // A completion broadcast for a download that is still running only shows the running
        // toast.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        toast("m4399_download_toast_running");
        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A download marked successful with no file on disk is dropped with the pending toast, and
        // the next call enqueues a new request.
        js.startDownloadGameBox();
        toast("m4399_download_toast_pending");
        assertEquals(0, dm.getRequestCount());
        js.startDownloadGameBox();
        req = dm.getRequest(1);
        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(new File(shadowOf(req).getDestination().getPath()).createNewFile());
        // Once the file exists, the call shows the success toast and starts the install intent.
        js.startDownloadGameBox();
        toast("m4399_download_toast_success");
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        install("com.tencent.mm");
        install("com.m4399.gamecenter");
        assertTrue(js.isWechatInstalled() && js.isGameBoxInstalled());
        assertEquals(0, js.getUrlStatus(url));

        shadowOf(web).setCanGoBack(true);
        // Back moves the WebView back while it can. Otherwise the page closes and the caller gets
        // code 18.
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        page.onBackPressed();
        TestSdk.await(() -> got.size() == 1);
        assertEquals(18, got.get(0).getCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void gameBoxOauthLogsInThroughTheCallback() throws Exception {
        install("com.m4399.gamecenter");
        // With the game box installed, type 2 opens GameBoxFragment, which asks the box for a code
        // through startActivityForResult with the game key as client_id.
        AccountFlow.requestLogin(game, 2, got::add);
        OperateActivity page = host(GameBoxFragment.class).get();
        ShadowActivity.IntentForResult oauth = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("com.m4399.gamecenter.action.OAUTH", oauth.intent.getAction());
        assertEquals("com.m4399.gamecenter", oauth.intent.getPackage());
        assertEquals("demo_game_key", oauth.intent.getStringExtra("client_id"));
        // The code returned in the result intent goes to the server, and the flow then continues
        // as web login does.
        shadowOf(page).receiveResult(oauth.intent, Activity.RESULT_OK, new Intent().putExtra("code", "box1"));
        click(agreement(), "m4399_ope_id_agreement_agree");
        assertEquals("box1", lastRequest().get("code"));
        assertTrue(page.isFinishing());
        assertEquals(100, got.get(0).getCode());
        assertSame(SdkProvider.getHost().user(), got.get(0).getData());
    }

    @Test
    public void gameBoxCancelGives18AndBrokenStateRestartsWith5() throws Exception {
        install("com.m4399.gamecenter");
        AccountManager.instance().submit(got::add);
        OperateActivity page = host(GameBoxFragment.class).get();
        // Cancelling the box activity gives code 18 and closes the page.
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        TestSdk.await(() -> got.size() == 1);
        assertEquals(18, got.get(0).getCode());
        assertTrue(page.isFinishing());
        // With init info cleared, the next attempt fails with code 5 and closes the page without
        // launching the box. Init info is fetched again along the way.
        field(SdkManager.class, "initInfo").set(SdkManager.getInstance(), null);
        AccountManager.instance().submit(got::add);
        page = host(GameBoxFragment.class).get();
        TestSdk.await(() -> got.size() == 2);
        assertEquals(5, got.get(1).getCode());
        assertNotNull(SdkManager.getInstance().getInitInfo());
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void bindPhoneOpensFromLoginDataAndReportsOnClose() throws Exception {
        // Bind phone needs a logged-in user, and its page URL ends with that user's uid.
        login("p1");
        LoginBindPhone.startBindPhone(game, got::add);
        ActivityController<OperateActivity> c = host(LoginBindPhone.BindPhoneFragment.class);
        String uid = SdkProvider.getHost().getUid();
        assertTrue(web(c.get()) != null && shadowOf(web(c.get())).getLastLoadedUrl().endsWith("bind-phone.html?uid=" + uid));
        LoginBindPhone.BindPhoneFragment js = (LoginBindPhone.BindPhoneFragment) shadowOf(web(c.get())).getJavascriptInterface("bindPhoneCallback");
        // A result with code 1 hides the right navigation button, and back is consumed after it.
        js.result(1, "sent");
        assertEquals(View.GONE, c.get().findViewById(ResUtils.id("m4399_operate_nav_right")).getVisibility());
        assertTrue(js.onBackPressed());
        // onResult finishes the page; the code and message reach the callback only when the host
        // is destroyed.
        js.onResult(2, "bound");
        assertTrue(c.get().isFinishing());
        c.destroy();
        assertEquals("0bound", got.get(0).getCode() + got.get(0).getMessage());

        // With the flag set, destroying the page without a result gives code 1 and clears the
        // flag.
        LoginFlags.setFlag(true);
        LoginBindPhone.startBindPhone(game, got::add);
        host(LoginBindPhone.BindPhoneFragment.class).destroy();
        assertEquals(1, got.get(1).getCode());
        assertFalse(LoginFlags.getFlag());

        // Once the server marks the uid as bound, startBindPhone answers Result.CANCELED at once
        // and opens nothing.
        TestSdk.server.bindPhone(uid);
        login("p1");
        LoginBindPhone.startBindPhone(game, got::add);
        assertSame(Result.CANCELED, got.get(2));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void authErrors606To609CloseUserCentreClearFlagAndToast() throws Exception {
        // Codes outside 606 to 609 leave the flag set and send no broadcast.
        for (int code : new int[]{605, 610, 100}) {
            LoginFlags.setFlag(true);
            AccountFlow.handleAuthErrorCode(game, code, "x");
            assertTrue(LoginFlags.getFlag());
        }
        List<Intent> sent = shadowOf(game.getApplication()).getBroadcastIntents();
        assertTrue(sent.isEmpty());
        // Each code from 606 to 609 clears the flag, broadcasts the user-centre close action and
        // toasts its message, giving four broadcasts and four toasts.
        for (int code = 606; code <= 609; code++) {
            LoginFlags.setFlag(true);
            AccountFlow.handleAuthErrorCode(game, code, "expired" + code);
            assertFalse(LoginFlags.getFlag());
        }
        assertEquals(4, sent.size());
        assertEquals("close.user.center.html.dialogdemo_game_key", sent.get(3).getAction());
        TestSdk.await(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("expired609", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearSessionLogoutAndLoginStatusRules() throws Exception {
        login("s1");
        assertTrue(SdkProvider.getHost().user().isValid());
        // clearSession invalidates both the user in memory and the stored session, and notifies
        // observers with the invalid user.
        AccountFlow.clearSession();
        assertFalse(SdkProvider.getHost().user().isValid() || SessionStore.load().isValid());
        assertFalse(((UserModel) heard.get(heard.size() - 1)).isValid());
        login("s1");
        LoginFlags.setFlag(true);
        // logout also clears the flag, and bind phone then cancels because no user is logged in.
        LoginStatusUtils.logout();
        assertFalse(SdkProvider.getHost().user().isValid() || SessionStore.load().isValid() || LoginFlags.getFlag());
        LoginBindPhone.startBindPhone(game, got::add);
        assertSame(Result.CANCELED, got.get(0));

        // Login succeeded means success with code 100 or 200; success with 201 does not count.
        assertTrue(LoginStatusUtils.isLoginSucceeded(r(100, true)) && LoginStatusUtils.isLoginSucceeded(r(200, true)));
        assertFalse(LoginStatusUtils.isLoginSucceeded(r(201, true)));
        // A failed 100 is retryable, and so are 401 and 403 even when success is true; 404 and a
        // successful 100 are not.
        assertTrue(LoginStatusUtils.isRetryable(r(100, false)) && LoginStatusUtils.isRetryable(r(401, true))
                && LoginStatusUtils.isRetryable(r(403, true)));
        assertFalse(LoginStatusUtils.isRetryable(r(404, true)) || LoginStatusUtils.isRetryable(r(100, true)));
        // Login-or-register success covers 202 with success and 100 without it, but not 203.
        assertTrue(LoginStatusUtils.isLoginOrRegisterSuccess(r(202, true)) && LoginStatusUtils.isLoginOrRegisterSuccess(r(100, false)));
        assertFalse(LoginStatusUtils.isLoginOrRegisterSuccess(r(203, true)));
    }
}
