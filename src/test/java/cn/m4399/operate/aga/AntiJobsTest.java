/*
 * Robolectric tests of the anti-addiction manager, run against the local test server that TestSdk
 * starts and records requests on. setUp starts the SDK, keeps the server address from the
 * operate.server property, saves a session for user u1 with token t1 and takes the manager from
 * SdkProvider. The tests cover heartbeat replies and failures with their alerts, the
 * elapsed-seconds timer, the daily purge of stored counters and two web pages. A test makes a
 * heartbeat fail by pointing operate.server at another address, and tearDown puts the address
 * back. Helpers advance the main looper's clock, filter the server log, open pages and call their
 * JavaScript bridges.
 */
package cn.m4399.operate.aga;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.TaskDispatcher;
import cn.m4399.operate.TestSdk;
import cn.m4399.operate.UserStore;
import cn.m4399.operate.aga.anti.AntiActions;
import cn.m4399.operate.aga.anti.AntiManager;
import cn.m4399.operate.aga.anti.BBSFragment;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.app.HtmlFragment;
import result.Result;

@RunWith(RobolectricTestRunner.class)
public class AntiJobsTest {
    /**
     * The activity returned by TestSdk.start; alerts are expected to be attached to it and the
     * exit choice to finish it.
     */
    private FragmentActivity game;
    private AntiManager anti;
    /**
     * The server address as set before each test, so tests can break it and tearDown can restore
     * it.
     */
    private String url;
    /**
     * Every result handed to a callback, in arrival order; tests read it by index, so each index
     * depends on how many results came before it.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        game = TestSdk.start();
        url = System.getProperty("operate.server");
        SessionStore.save(new JSONObject().put("uid", "u1").put("access_token", "t1"));
        anti = SdkProvider.instance().anti();
    }

    @After
    public void tearDown() {
        // Undoes what single tests change: the failing address, the one-minute heartbeat period
        // and the callback set by the real-name test.
        System.setProperty("operate.server", url);
        TestSdk.server.periodMinutes = 10;
        SdkProvider.instance().setCallback(null);
    }

    private static void idle(int seconds) {
        // Runs the main-looper tasks that fall due within that many seconds of simulated time;
        // idle(0) runs only tasks already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<Map<String, String>> beats() {
        // The server thread appends to its synchronized log, so the log is copied first and only
        // the copy is filtered.
        List<Map<String, String>> l = new ArrayList<>(TestSdk.server.requests);
        l.removeIf(r -> !r.get("path").endsWith("/online/heartbeat"));
        return l;
    }

    private ActivityController<OperateActivity> open(Class<? extends Fragment> page) {
        HtmlFragment.builder().setFragment(page).setUrl("https://api.example/page").start(game, OperateActivity.class);
        // Robolectric only records the intent the builder starts, so the page is built from that
        // intent and taken through create, start and resume.
        return Robolectric.buildActivity(OperateActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private static Object js(ActivityController<?> page, String bridge, String name, Object... args) throws Exception {
        WebView web = page.get().findViewById(ResUtils.id("m4399_ope_id_web_view"));
        // The object the page registered under that bridge name; the first public method with a
        // matching name is invoked, so an overloaded name takes whichever comes first.
        Object o = shadowOf(web).getJavascriptInterface(bridge);
        for (Method m : o.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                // Needed when the bridge class is not public, since a public method of a
                // non-public class can't otherwise be invoked by reflection.
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static AlertDialog alert() throws Exception {
        // Waits until a dialog exists and is showing, because the alert follows the failed request
        // on another thread.
        TestSdk.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void heartbeatSavesUserAndCallsBackAndTimerPostsItOncePerPeriod() throws Exception {
        // A one-minute period shortens the timer's cycle; tearDown resets it to 10.
        TestSdk.server.periodMinutes = 1;
        UserStore.saveUser(false, null);
        int n = beats().size();
        anti.requestHeartbeat(SdkProvider.instance().user(), true, false, got::add);
        TestSdk.await(() -> got.size() == 1);
        // Index n is the first heartbeat recorded after this test began.
        Map<String, String> sent = beats().get(n);
        assertEquals(Arrays.asList("u1", "1001", "" + anti.getElapsed()),
                Arrays.asList(sent.get("uid"), sent.get("gid"), sent.get("duration")));
        assertEquals(200, ((Result) got.get(0)).getCode());
        // The reply's user has been saved as the current app user.
        assertEquals("u1", AppContext.getUser().getId());

        // Steps forward in 5-second units until the count falls within 5 seconds after a multiple
        // of 54; for e = 3, k = 11 gives 58 % 54 = 4 and a 55-second idle. By then the timer
        // should have posted exactly one more heartbeat.
        int e = anti.getElapsed(), k = 1;
        while ((e + 5 * k) % 54 >= 5) k++;
        idle(5 * k);
        assertEquals(e + 5 * k, anti.getElapsed());
        TestSdk.await(() -> beats().size() == n + 2);
        assertEquals("" + (e + 5 * k), beats().get(n + 1).get("duration"));
        // The later heartbeat carries a non-empty token; the server echoes back any token it is
        // sent.
        assertFalse(beats().get(n + 1).get("token").isEmpty());

        TaskDispatcher.dispatch(r -> got.add(r.getData()));
        // The task is posted rather than run in place, so it has not run until the looper idles.
        assertEquals(1, got.size());
        idle(0);
        assertEquals(true, got.get(1));
    }

    @Test
    public void heartbeatErrorAlertsRetryOrExit() throws Exception {
        // This address makes the heartbeat fail, which with these flags shows an alert.
        System.setProperty("operate.server", url + "/none#");
        int n = beats().size();
        anti.requestHeartbeat(SdkProvider.instance().user(), false, true, got::add);
        AlertDialog alert = alert();
        // The dialog wraps the game activity, not the application context.
        assertSame(game, ((ContextWrapper) alert.getContext()).getBaseContext());
        // The address is repaired before the negative button is clicked, so the retry it starts
        // reaches the server and is recorded.
        System.setProperty("operate.server", url);
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSdk.await(() -> beats().size() == n + 1);
        // Neither the failure nor the retried request has reached the callback at this point.
        assertTrue(got.isEmpty());

        System.setProperty("operate.server", url + "/none#");
        anti.requestHeartbeat(SdkProvider.instance().user(), false, true, got::add);
        // The positive button exits: the game activity finishes and the timer count drops to -1.
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(game.isFinishing());
        assertEquals(-1, anti.getElapsed());
    }

    @Test
    public void heartbeatErrorCodeFailsAndAlertsThenReEntrySendsAgainUntilAReplyIsGood() throws Exception {
        int n = beats().size();
        // A user with no id makes the server answer 403; the SDK reports code 3, not success, with
        // the server code as its message.
        anti.requestHeartbeat(new UserModel(null), false, true, got::add);
        alert();
        Result r = (Result) got.get(0);
        assertEquals("3 false 403", r.getCode() + " " + r.isSuccess() + " " + r.getMessage());
        // A failed reply leaves the saved user as it was.
        assertEquals("u1", AppContext.getUser().getId());
        // Bringing the game back to the foreground resends, and the resent request uses the saved
        // user u1, not the empty one.
        TestSdk.game.pause().stop().start();
        TestSdk.await(() -> got.size() == 2);
        assertEquals("u1", beats().get(n + 1).get("uid"));
        assertEquals(200, ((Result) got.get(1)).getCode());
        TestSdk.game.pause().stop().start();
        idle(1);
        // Once a reply was good, another return to the foreground sends nothing more.
        assertEquals(n + 2, beats().size());

        TestSdk.game.pause().stop().destroy();
        // The resend on return to the foreground also works for an activity other than the first
        // game activity.
        ActivityController<FragmentActivity> again = Robolectric.buildActivity(FragmentActivity.class).setup();
        anti.requestHeartbeat(new UserModel(null), false, true, got::add);
        TestSdk.await(() -> got.size() == 3);
        again.pause().stop().start();
        TestSdk.await(() -> got.size() == 4);
        assertEquals(200, ((Result) got.get(3)).getCode());
    }

    @Test
    public void heartbeatErrorWithAlertsOffShowsNoAlert() throws Exception {
        System.setProperty("operate.server", url + "/none#");
        anti.requestHeartbeat(SdkProvider.instance().user(), true, false, got::add);
        // With these flags the failure is only logged; the wait ends at that log line.
        TestSdk.await(() -> ShadowLog.getLogsForTag("operate").stream().anyMatch(l -> l.msg.startsWith("Anti http")));
        // Runs anything posted after the log line, so a late dialog would be caught.
        idle(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void timerCountsOnlyInForegroundWhenNotPausedAndReleaseCancelsHeartbeat() {
        idle(0);
        // Reports foreground until something gets posted to the main looper, at most 200 times.
        for (int i = 0; i < 200 && shadowOf(getMainLooper()).isIdle(); i++) {
            anti.onForegroundChanged(true);
        }
        // release leaves nothing queued, yet the timer keeps counting, as the next check shows.
        anti.release();
        assertTrue(shadowOf(getMainLooper()).isIdle());

        int e = anti.getElapsed();
        idle(5);
        assertEquals(e + 5, anti.getElapsed());
        anti.setPaused(true);
        idle(10);
        anti.setPaused(false);
        // A shown dialog stops the count as a pause does.
        anti.setDialogShown(true);
        idle(10);
        assertEquals(e + 5, anti.getElapsed());
        anti.setPaused(true);
        // dismissDialog brings counting back even though a pause was set just before it.
        anti.dismissDialog();
        idle(5);
        assertEquals(e + 10, anti.getElapsed());
        // Calls the application's activity-stopped dispatch directly, as if the game went to the
        // background; the count then stops.
        ReflectionHelpers.callInstanceMethod(Application.class, game.getApplication(), "dispatchActivityStopped",
                ClassParameter.from(Activity.class, game));
        idle(10);
        assertEquals(e + 10, anti.getElapsed());
    }

    @Test
    public void initPurgesCountersOfPreviousDaysOncePerDay() {
        SharedPreferences prefs = game.getSharedPreferences("sdk_anti_module", 0);
        prefs.edit().clear().putInt("old", 5).commit();
        // The first init of the day removes every stored counter, including a key set by hand.
        anti.init();
        assertFalse(prefs.contains("old"));
        prefs.edit().putInt("old", 5).commit();
        // A second init on the same day leaves the stored counters alone.
        anti.init();
        assertTrue(prefs.contains("old"));
    }

    @Test
    public void realNamePageMarksDoneAndOnDestroyReloadsUserHeartbeatsAndLogsOut() throws Exception {
        SdkProvider.instance().setCallback(got::add);
        ActivityController<OperateActivity> page = open(ForeignFragment.class);
        assertEquals(SdkProvider.instance().getDevice(), js(page, "android", "device"));
        // The page's finish call closes its activity once the looper runs.
        js(page, "android", "finishActivity", "{}");
        idle(0);
        assertTrue(page.get().isFinishing());
        // An empty user and a pause are set first, so the checks below show that the page's
        // destroy reloads the saved user and that counting starts again.
        SdkProvider.instance().setUser(new UserModel(null));
        anti.setPaused(true);
        int n = beats().size();
        page.pause().stop().destroy();
        // The callback gets the canceled result synchronously during destroy.
        assertSame(Result.CANCELED, got.get(0));
        TestSdk.await(() -> beats().size() == n + 1 && !SessionStore.load().isValid());
        // The heartbeat sent on destroy carries the reloaded user u1, after which the session is
        // cleared and the anti-addiction broadcast goes out.
        assertEquals("u1", beats().get(n).get("uid"));
        assertFalse(SdkProvider.instance().user().isValid());
        assertTrue(shadowOf(game.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AntiActions.ACTION_ANTI_ADDICTION.equals(i.getAction())));
        int e = anti.getElapsed();
        idle(5);
        assertEquals(e + 5, anti.getElapsed());

        // Each page sends one bridge message and is destroyed; after both, the callback has
        // received two results in all.
        for (String name : new String[]{"other", "sec:guardian/updated"}) {
            page = open(ForeignFragment.class);
            js(page, "AppBridge", "send", "{\"name\":\"" + name + "\"}");
            page.pause().stop().destroy();
        }
        assertEquals(2, got.size());
    }

    @Test
    public void bbsPageGivesUserToItsScript() throws Exception {
        // The user object is built from the saved session plus the client id.
        assertEquals("{\"uid\":\"u1\",\"accessToken\":\"t1\",\"clientId\":\"demo_game_key\"}",
                js(open(BBSFragment.class), "operateSDK", "getUser"));
    }
}
