package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import result.Result;

public abstract class TaskDispatcher {
    private static volatile boolean accepted;

    /**
     * Keeps whether a heartbeat reply's code is one that HeartbeatRequester accepts (100, 200 to 203).
     */
    public static void accept(String code) {
        accepted = code.matches("100|20[0-3]");
    }

    /**
     * Answers on the main thread; the data is a Boolean, true once the SDK is started with a
     * config and the last heartbeat reply was accepted.
     */
    public static void dispatch(final ResultCallback callback) {
        final boolean ok = AppConfigs.instance().config() != null && accepted;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new Result(0, true, "", ok));
            }
        });
    }
}
