package cn.m4399.operate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * Starts the stand-in server and the SDK from a game's activity, and waits for background work.
 */
public final class TestSdk {
    public static StandInServer server;
    public static ActivityController<FragmentActivity> game;

    /**
     * @return the game's activity, started and resumed after AppContext.start
     */
    public static FragmentActivity start() throws Exception {
        if (server == null) {
            server = new StandInServer();
        }
        // A reply to the previous test's request would reach this test's main looper.
        ThreadPoolExecutor workers = (ThreadPoolExecutor) AppContext.executor();
        await(() -> workers.getActiveCount() == 0);
        // FileProvider keeps its roots in a static cache, and each test has new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        game = Robolectric.buildActivity(FragmentActivity.class).create();
        AppContext.start(new AppContext.Builder(game.get()));
        return game.start().resume().get();
    }

    /**
     * Runs the main looper until the condition holds, for up to 10 s.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out");
    }
}
