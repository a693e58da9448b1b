/*
 * Exercises the SDK's standalone helpers under Robolectric: preference storage and string
 * encoding, MD5 and signature checks, the HTTP builder and the Wi-Fi interceptor, result
 * aggregation, a list adapter with view injection, package and install helpers, window parameters,
 * user-centre broadcast and padding, banner queuing, crash reporting and balance parsing. Every
 * test begins with a fresh game activity from TestSdk.start, which also brings up AppContext and
 * the test server that HTTP calls reach. The assertions pin exact codes, strings and counts, so
 * they record the behaviour callers depend on and must change together with it.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.m4399.operate.extension.index.CornerLinearLayout;
import cn.m4399.operate.provider.SdkProvider;
import http.HttpRequest;
import result.Result;

@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    /**
     * The resumed activity from TestSdk.start, used as the Context, the files directory, the
     * package manager and the source of system services in every test.
     */
    private FragmentActivity game;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each one sees a started SDK, an idle worker pool and a cleared
        // FileProvider root cache.
        game = TestSdk.start();
    }

    @Test
    public void prefStoreEncodesKeysAndValuesAndReadsThemBack() {
        // Non-ASCII text with a space checks that values round-trip as full Unicode and are not
        // only ASCII.
        PrefStore.putString("name", "玩家 1");
        PrefStore.putInt("count", 3);
        PrefStore.putBoolean("on", true);
        PrefStore.putFloat("rate", 1.5f);
        assertEquals("玩家 1", PrefStore.getString("name", null));
        assertEquals(3, PrefStore.getInt("count", 0));
        assertTrue(PrefStore.getBoolean("on", false));
        assertEquals(1.5f, PrefStore.getFloat("rate", 0), 0);
        // The raw preference file never holds the plain key "name", which shows PrefStore writes
        // under encoded keys instead of passing them through.
        assertFalse(game.getSharedPreferences("operate_demo_pref", Context.MODE_PRIVATE).contains("name"));
        PrefStore.remove("name");
        // After remove, the caller's default comes back, so a removed key reads the same as one
        // never set.
        assertEquals("none", PrefStore.getString("name", "none"));
        // Separator characters such as = and / must survive encode followed by decode unchanged.
        assertEquals("a=b/c", StringCodec.decode(StringCodec.encode("a=b/c")));
    }

    @Test
    public void md5OfStringAndFile() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5("abc"));
        // An empty string gives null rather than a digest, so callers must check for null.
        assertNull(Md5Utils.md5(""));
        File file = new File(game.getFilesDir(), "abc.txt");
        FileWriter w = new FileWriter(file);
        w.write("abc");
        w.close();
        assertTrue(Md5Utils.checkFileMd5(file.getPath(), "900150983cd24fb0d6963f7d28e17f72"));
        // A path that does not exist makes checkFileMd5 return false instead of throwing.
        assertFalse(Md5Utils.checkFileMd5(file.getPath() + ".missing", "900150983cd24fb0d6963f7d28e17f72"));
        // A directory has no bytes to hash, and fileMd5 gives null for it.
        assertNull(Md5Utils.fileMd5(game.getFilesDir()));
    }

    @Test
    public void signatureOfOwnPackageOnly() {
        // The mutable PackageInfo lets the test set the package's signatures directly;
        // getSignature then returns the bytes set here, {1, 2, 3}.
        PackageInfo own = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
        own.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        assertTrue(Arrays.equals(new byte[]{1, 2, 3}, SignatureUtils.getSignature(game, game.getPackageName())));
        // A package that is not installed gives null instead of an exception.
        assertNull(SignatureUtils.getSignature(game, "com.other.app"));
    }

    @Test
    public void httpRequestReachesTheServerThroughTheChain() throws Exception {
        // The sync call passes through the interceptor chain to the test server, which answers
        // this order upload with upstat 1.
        JSONObject reply = HttpRequest.builder().url(Api.ORDER_UPLOAD).param("ac", "display").param("porder", "o1")
                .sync().getJson();
        assertEquals(1, reply.getInt("upstat"));
        // Status 302 counts as a redirect, and a null body and null headers come back as "" and an
        // empty map, so readers need no null checks.
        HttpResult result = new HttpResult(302, null, null);
        assertTrue(result.isRedirect());
        assertEquals("", result.getBody());
        assertTrue(result.getHeaders().isEmpty());
    }

    @Test
    public void wifiRequestWaitsForNetworkAndBindsIt() throws Exception {
        // The last interceptor only records what reaches it, so this list shows which requests the
        // Wi-Fi interceptor let through and with which network.
        final List<Request> forwarded = new ArrayList<>();
        final List<RequestError> errors = new ArrayList<>();
        WifiChangeInterceptor wifi = new WifiChangeInterceptor();
        wifi.setNext(new Interceptor() {
            @Override
            public void intercept(Request request, ResponseCallback output, RequestContext ctx) {
                forwarded.add(request);
            }
        });
        ResponseCallback output = new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
            }

            @Override
            public void onError(RequestError error) {
                errors.add(error);
            }
        };
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With false as the third argument the request goes straight on with no network bound, and
        // a null context is accepted.
        wifi.intercept(new Request("https://api.example/a", new java.util.HashMap<String, String>(), false), output, null);
        assertEquals(1, forwarded.size());
        assertNull(forwarded.get(0).network());

        final Request request = new Request("https://api.example/b", new java.util.HashMap<String, String>(), true);
        // With true the request is held, and nothing is forwarded until a network callback fires.
        wifi.intercept(request, output, null);
        assertEquals(1, forwarded.size());
        Network network = ShadowNetwork.newInstance(7);
        // Robolectric keeps the registered callback, so calling onAvailable simulates the network
        // arriving. The request is then forwarded on the main looper with that network attached,
        // and the callback is unregistered.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onAvailable(network);
        TestSdk.await(() -> forwarded.size() == 2);
        assertSame(network, forwarded.get(1).network());
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        wifi.intercept(new Request("https://api.example/c", new java.util.HashMap<String, String>(), true), output, null);
        // onUnavailable instead fails the held request through onError with code 102508 and
        // forwards nothing.
        shadowOf(cm).getNetworkCallbacks().iterator().next().onUnavailable();
        TestSdk.await(() -> errors.size() == 1);
        assertEquals(102508, errors.get(0).code);
        assertEquals(2, forwarded.size());
    }

    @Test
    public void resultAggregatorFinishesAfterAllResults() {
        final List<String> finished = new ArrayList<>();
        // Expects three results; onFinish must not fire before the third arrives.
        ResultAggregator aggregator = new ResultAggregator(3) {
            @Override
            protected void onFinish(int code, String message) {
                finished.add(code + ":" + message);
            }
        };
        aggregator.onResult(new Result(0, true, "ok"));
        aggregator.onResult(new Result(7, false, "first"));
        assertTrue(finished.isEmpty());
        // The third result triggers onFinish with code 3 and the message of the last result,
        // giving "3:last".
        aggregator.onResult(new Result(8, false, "last"));
        assertEquals(Arrays.asList("3:last"), finished);
        ResultAggregator clean = new ResultAggregator(1) {
            @Override
            protected void onFinish(int code, String message) {
                finished.add(code + ":" + message);
            }
        };
        // When the only result succeeds, onFinish gets code 0 and the message "success".
        clean.onResult(new Result(0, true, "ok"));
        assertEquals("0:success", finished.get(1));
    }

    /**
     * A holder for ViewInjector. The adapter fills this field with the view whose id matches the
     * field name, then calls bind with the row's item.
     */
    public static class Row implements ViewInjector.Holder {
        TextView m4399_ope_id_banner_action_positive;

        @Override
        public void bind(Object item) {
            m4399_ope_id_banner_action_positive.setText((String) item);
        }
    }

    @Test
    public void filteredListAdapterInflatesBindsAndFilters() {
        ListView list = new ListView(game);
        // Single choice mode is needed for checkFirstMatch to leave a checked position.
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        FilteredListAdapter adapter = new FilteredListAdapter(list, Arrays.asList("a1", "b2", "a3"), Row.class,
                ResUtils.layout("m4399_ope_banner"));
        list.setAdapter(adapter);
        // With no view to reuse, the adapter inflates the layout, tags the row with a new Row and
        // binds item 0.
        View row = adapter.getView(0, null, list);
        assertTrue(row.getTag() instanceof Row);
        TextView label = row.findViewById(ResUtils.id("m4399_ope_id_banner_action_positive"));
        assertEquals("a1", label.getText().toString());
        // A row the adapter made earlier is reused and rebound, so the same TextView now shows
        // "b2".
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("b2", label.getText().toString());
        View foreign = new View(game);
        // A view with no Row tag comes back as given and is not bound.
        assertSame(foreign, adapter.getView(2, foreign, list));

        // Rows whose item fails the filter are disabled. Only "a3" ends with 3, so position 0 is
        // disabled and position 2 is enabled.
        adapter.setFilter(item -> ((String) item).endsWith("3"));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(2));
        // "a1" matches the predicate but is disabled, so checkFirstMatch skips it and checks "a3"
        // at position 2.
        adapter.checkFirstMatch(item -> ((String) item).startsWith("a"));
        assertEquals(2, list.getCheckedItemPosition());
    }

    @Test
    public void appPackageUtilsAnswersForTheGameBoxAndInstallsApks() throws Exception {
        // With no game box package installed, the helpers report false and version code -1.
        assertFalse(AppPackageUtils.isPackageInstalled("com.m4399.gamecenter"));
        assertEquals(-1, AppPackageUtils.getGameBoxVersionCode());
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        box.versionName = "7.1";
        box.versionCode = 71;
        // Installing a PackageInfo into the shadow package manager makes its version name and code
        // visible to the helpers.
        shadowOf(game.getPackageManager()).installPackage(box);
        assertEquals("7.1", AppPackageUtils.fetchGameBoxVersionName());
        assertEquals(71, AppPackageUtils.getGameBoxVersionCode());
        assertEquals("official", AppPackageUtils.getChannel());
        assertEquals("operate", AppPackageUtils.getSdkName());
        assertEquals(100, AppPackageUtils.getVersionCode());
        assertTrue(AppPackageUtils.isAppForeground());
        // Creating an empty file named after the package in the files directory is what turns
        // getPlatformName to "GameBox" here.
        new File(game.getFilesDir(), "com.m4399.gamecenter").createNewFile();
        assertEquals("GameBox", AppPackageUtils.getPlatformName());

        File apk = new File(game.getFilesDir(), "game.apk");
        // installApk returns false for a missing file. Once the file exists, installApkFile starts
        // an ACTION_VIEW intent with a content URI, which needs the FileProvider cache TestSdk
        // clears.
        assertFalse(AppPackageUtils.installApk(apk.getPath()));
        apk.createNewFile();
        assertTrue(AppPackageUtils.installApkFile(apk));
        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        // exitApp finishes the activity passed in.
        AppPackageUtils.exitApp(game);
        assertTrue(game.isFinishing());
    }

    @Test
    public void floatWindowUserCenterAndDashJoiner() {
        // The float window must not take focus and must extend into short-edge display cutouts.
        WindowManager.LayoutParams params = FloatWindowParams.create();
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);

        // The filter and the broadcast use the same action, made from a fixed prefix and the game
        // key, so a receiver registered with the filter hears closeUserCenter.
        assertTrue(UserCenterHelper.closeActionFilter().hasAction("close.user.center.html.dialogdemo_game_key"));
        UserCenterHelper.closeUserCenter(game);
        assertEquals("close.user.center.html.dialogdemo_game_key",
                shadowOf(game.getApplication()).getBroadcastIntents().get(0).getAction());

        // A user model built from null is set first. build then gives the labelled game key with
        // each appended part after a dash, ending in "demo_game_key-a-b".
        SdkProvider.getHost().setUser(new cn.m4399.operate.provider.UserModel(null));
        assertEquals("游戏Key：demo_game_key-a-b", new DashJoiner().append2("a").append2("b").build());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void userCenterPadsLargePortraitScreensOnTheRight() {
        FrameLayout root = new FrameLayout(game);
        CornerLinearLayout box = new CornerLinearLayout(game, null);
        box.setId(ResUtils.getId("m4399_ope_id_ll_container"));
        root.addView(box);
        // With true, no right padding is added, but the container gets a click listener.
        UserCenterHelper.applyPadding(game, root, true);
        assertEquals(0, root.getPaddingRight());
        assertTrue(box.hasOnClickListeners());
        UserCenterHelper.applyPadding(game, root, false);
        // With false, the right padding is screen height minus width. For example, a 1280 by 800
        // portrait screen gets 480 px, and the top padding stays 0.
        assertEquals(ResUtils.getScreenHeight() - ResUtils.getScreenWidth(), root.getPaddingRight());
        assertEquals(0, root.getPaddingTop());
    }

    /**
     * Each banner needs a freshly inflated view, because a view can belong to only one parent.
     */
    private View banner() {
        return LayoutInflater.from(game).inflate(ResUtils.layout("m4399_ope_banner"), null);
    }

    @Test
    public void bannersQueueCountDownAndCountCloses() {
        // Only one banner shows at a time, so the second one waits until the first is dismissed.
        BannerWindow first = BannerWindow.create().setContentView(banner()).showCountdown(5500, true).show(false);
        BannerWindow second = BannerWindow.create().setContentView(banner()).show(false);
        assertTrue(first.shown);
        assertFalse(second.shown);
        first.dismiss();
        assertTrue(second.shown);
        // A third banner queues behind the second one. closeAll on the second dismisses it and
        // drops the queued third.
        BannerWindow third = BannerWindow.create().setContentView(banner()).showCountdown(3000, true).show(false);
        assertFalse(third.shown);
        second.closeAll();
        assertFalse(second.shown);
        assertFalse(third.shown);

        View view = banner();
        // A 2000 ms countdown shows as 2 seconds in the negative action's label.
        BannerWindow counted = BannerWindow.create().setContentView(view).showCountdown(2000, true).show(false);
        TextView label = view.findViewById(ResUtils.id("m4399_ope_id_banner_action_negative"));
        assertEquals("关闭(2)", label.getText().toString());
        // Clicking close dismisses the banner and raises the stored close counter from 0 to 1.
        label.performClick();
        assertFalse(counted.shown);
        assertEquals(1, PrefStore.getInt("KEY_CLOSE_COUNTER", 0));
    }

    @Test
    public void crashReporterWritesSdkCrashesAndUploadsThem() throws Exception {
        final List<Throwable> handed = new ArrayList<>();
        // A previous default handler is set first so that CrashReporter.install wraps it; both
        // crashes still reach it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        CrashReporter.install();
        Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        Throwable crash = new IllegalStateException("boom");
        // A frame in the cn.m4399.operate package marks this crash as the SDK's own, so it is
        // written to the crash directory.
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement("cn.m4399.operate.X", "run", "X.java", 1)});
        reporter.uncaughtException(Thread.currentThread(), crash);
        Throwable own = new RuntimeException("game's own");
        own.setStackTrace(new StackTraceElement[]{new StackTraceElement("com.game.Main", "run", "Main.java", 1)});
        // A crash whose frames are all outside the SDK is passed on but not written, leaving
        // exactly one report file.
        reporter.uncaughtException(Thread.currentThread(), own);
        assertEquals(2, handed.size());
        File dir = new File(AppContext.getAppInfo().getRootDir(), "crash");
        File[] reports = dir.listFiles();
        assertEquals(1, reports.length);
        String text = new String(java.nio.file.Files.readAllBytes(reports[0].toPath()), "UTF-8");
        // The report is made of key=value lines, including the game key and the exception's
        // toString.
        assertTrue(text.contains("app_game_key=demo_game_key\n"));
        assertTrue(text.contains("error_msg=java.lang.IllegalStateException: boom"));

        int before = TestSdk.server.requests.size();
        // A second install uploads the pending reports to the server and deletes them, so the
        // directory empties.
        CrashReporter.install();
        TestSdk.await(() -> dir.listFiles().length == 0);
        assertTrue(TestSdk.server.requests.get(before).get("report").contains("boom"));
    }

    @Test
    public void balanceResponseSetsStatusAndBalance() throws Exception {
        BalanceCache.BalanceResponse ok = new BalanceCache.BalanceResponse();
        JSONObject success = new JSONObject("{\"stat\":\"success\",\"amount\":{\"u_avallable_amount\":12.5}}");
        // isSuccess accepts a 200 reply whose stat is "success" or "request_unusual"; parse maps
        // these to status 0 and 1.
        assertTrue(ok.isSuccess(200, success));
        ok.parse(success);
        assertEquals(0, ok.status);
        assertEquals(12.5, ok.balance, 0);
        // A successful parse reads the balance from the amount object and sets an expiry time in
        // the future.
        assertTrue(ok.expireAt > System.currentTimeMillis());

        BalanceCache.BalanceResponse unusual = new BalanceCache.BalanceResponse();
        JSONObject reply = new JSONObject("{\"stat\":\"request_unusual\"}");
        assertTrue(unusual.isSuccess(200, reply));
        unusual.parse(reply);
        assertEquals(1, unusual.status);
        // request_unusual leaves the balance at -1.
        assertEquals(-1.0, unusual.balance, 0);

        BalanceCache.BalanceResponse error = new BalanceCache.BalanceResponse();
        // A reply without a stat fails isSuccess and parses to status 2.
        assertFalse(error.isSuccess(200, new JSONObject("{}")));
        error.parse(new JSONObject("{}"));
        assertEquals(2, error.status);
    }
}
