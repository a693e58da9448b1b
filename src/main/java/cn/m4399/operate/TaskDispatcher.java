package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import result.Result;

public abstract class TaskDispatcher {
    /**
     * Answers on the main thread; the data is a Boolean, true once the SDK is started with a
     * config.
     */
    public static void dispatch(final ResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean started = AppConfigs.instance().config() != null;
                callback.onResult(new Result(0, true, "", started));
            }
        });
    }
}
