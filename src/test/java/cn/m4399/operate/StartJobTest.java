/*
 * Checks SDK start-up, the HTTP client against the test server, and the fragment host activity.
 * After start-up the game activity must be current, every accessor must hand out one AppConfig,
 * and the SDK must report background once the activity stops. Requests made with on() deliver one
 * Result per URL on the main looper, which TestSdk.await pumps. The host test launches a page
 * through the HtmlFragment builder, builds the host from the recorded intent, then drives back
 * handling and page finishing by hand.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.app.HtmlFragment;
import http.HttpRequest;
import result.Result;

@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Test
    public void startTracksActivitiesAndHandsOutOneConfig() throws Exception {
        // TestSdk.start resumes the activity, so it becomes the current activity and the SDK is in
        // the foreground.
        FragmentActivity game = TestSdk.start();
        assertSame(game, SdkProvider.getHost().currentActivity());
        assertFalse(SdkProvider.instance().isBackground());
        AppConfig config = AppContext.getConfig();
        // All four accessors return the same instance, so a change made through one is seen
        // through all of them.
        assertSame(config, OperateSdk.getInstance().getConfig());
        assertSame(config, SdkRuntime.getInstance().getConfig());
        assertSame(config, AppConfigs.instance().config());
        assertEquals("demo_game_key", config.getGameKey());
        assertNotNull(SdkManager.getInstance().getInitInfo());
        final List<Integer> statuses = new ArrayList<>();
        // A new listener is sent the current status at once, here 0, so one registered late still
        // hears it.
        EventRegistry.register((what, message) -> statuses.add(what));
        assertEquals(0, (int) statuses.get(0));
        assertEquals(ResUtils.id("m4399_ope_fragment_container"), ResUtils.viewId("m4399_ope_fragment_container"));
        assertEquals("关闭(3)", ResUtils.format(ResUtils.string("m4399_ope_close_count"), 3));

        // Pausing and stopping the only activity switches the SDK to background.
        TestSdk.game.pause().stop();
        assertTrue(SdkProvider.instance().isBackground());
    }

    @Test
    public void httpClientGoesToTheServerSettingAndMapsReplies() throws Exception {
        TestSdk.start();
        final List<Result> results = new ArrayList<>();
        ResultCallback collect = results::add;
        // Both requests are in flight together and may finish in either order, so the results are
        // told apart by isSuccess below.
        HttpRequest.instance().url("https://m.4399api.com/openapi/oauth-callback.html?code=c1").on(Event.class, collect);
        HttpRequest.instance().url("https://m.4399api.com/openapi/oauth-callback.html").on(Event.class, collect);
        TestSdk.await(() -> results.size() == 2);
        Result ok = results.get(0).isSuccess() ? results.get(0) : results.get(1);
        Result refused = ok == results.get(0) ? results.get(1) : results.get(0);
        assertEquals(100, ok.getCode());
        // The server derives the uid from the code's hashCode modulo 10^9, so code "c1" always
        // gives the same uid.
        assertEquals("c1".hashCode() % 1000000000L, Long.parseLong(((JSONObject) ok.getData()).getString("uid")), 0);
        assertEquals(400, refused.getCode());
        assertFalse(refused.isSuccess());

        // An unknown path arrives as code 404 through the callback, and as null JSON through sync.
        HttpRequest.instance().url("https://api.example/missing").on(Event.class, collect);
        TestSdk.await(() -> results.size() == 3);
        assertEquals(404, results.get(2).getCode());
        assertNull(HttpRequest.builder().url("https://api.example/missing").sync().getJson());
        // Three requests back is the first callback request, recorded by the server under the path
        // without its query.
        assertEquals("/openapi/oauth-callback.html", TestSdk.server.requests.get(TestSdk.server.requests.size() - 3).get("path"));
    }

    public static class Page extends OperateFragment {
        /**
         * Lets the test choose whether the page consumes back; exits counts calls to onExit.
         */
        boolean consumeBack = true;
        int exits;

        @Override
        protected int getLayoutId() {
            return ResUtils.layout("m4399_ope_banner");
        }

        @Override
        protected void initViews() {
        }

        @Override
        public boolean onBackPressed() {
            return consumeBack;
        }

        @Override
        public void onExit() {
            exits++;
        }
    }

    @Test
    public void hostActivityOpensThePageAndAsksItAboutBack() throws Exception {
        FragmentActivity game = TestSdk.start();
        Bundle extra = new Bundle();
        extra.putBoolean("flag", true);
        HtmlFragment.builder().setFragment(Page.class).setTitle("t").setUrl("https://api.example/u").setArguments(extra)
                .start(game, OperateActivity.class);
        OperateActivity host = Robolectric.buildActivity(OperateActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Page page = (Page) host.getSupportFragmentManager().findFragmentById(ResUtils.id("m4399_ope_fragment_container"));
        // Both the extras from setArguments and the URL arrive in the fragment's arguments.
        assertTrue(page.getArguments().getBoolean("flag"));
        assertEquals("https://api.example/u", page.getArguments().getString("url"));
        assertTrue(((FrameLayout) host.findViewById(ResUtils.id("m4399_ope_fragment_container"))).getChildCount() > 0);

        // The page consumes back, so the host stays open.
        host.onBackPressed();
        assertFalse(host.isFinishing());
        page.consumeBack = false;
        // A second page is pushed on top. Finishing it pops it and calls onExit once, and the host
        // stays open.
        host.pushFragment(new Page(), true);
        host.getSupportFragmentManager().executePendingTransactions();
        Page top = (Page) host.getSupportFragmentManager().findFragmentById(ResUtils.id("m4399_ope_fragment_container"));
        top.finishPage();
        host.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, top.exits);
        assertFalse(host.isFinishing());
        // Finishing the last page left finishes the host.
        page.finishPage();
        assertTrue(host.isFinishing());
    }
}
