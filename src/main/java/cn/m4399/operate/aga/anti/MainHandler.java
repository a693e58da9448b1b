/*
 * Wraps one Handler on the main looper so every posted task runs on the UI thread. Each instance
 * owns its own handler, so cancelAll removes only this instance's tasks.
 */
package cn.m4399.operate.aga.anti;

import android.os.Handler;
import android.os.Looper;

/* package */ final class MainHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /* package */
    void post(Runnable r) {
        handler.post(r);
    }

    /* package */
    void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    /* package */
    void cancel(Runnable r) {
        handler.removeCallbacks(r);
    }

    /* package */
    void cancelAll() {
        try {
            // A null token removes every pending callback and message of this handler; any
            // throwable is ignored.
            handler.removeCallbacksAndMessages(null);
        } catch (Throwable ignore) {
            // Ignore
        }
    }
}
