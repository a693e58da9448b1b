package cn.m4399.operate;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls back status 0 once the SDK is started: at once when it already is.
 */
public abstract class EventRegistry {
    private static final List<StatusCallback> pending = new ArrayList<>();

    public static synchronized void register(StatusCallback callback) {
        if (AppContext.isStarted()) {
            callback.onStatus(0, "started");
        } else {
            pending.add(callback);
        }
    }

    static synchronized void notifyStarted() {
        for (StatusCallback callback : pending) {
            callback.onStatus(0, "started");
        }
        pending.clear();
    }
}
