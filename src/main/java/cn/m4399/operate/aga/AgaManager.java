/*
 * Exposes the configured game key as the client id and shows AlertWindow dialogs. popAlert posts
 * to the main looper, because a dialog must be built on the UI thread, so popAlert may be called
 * from any thread.
 */
package cn.m4399.operate.aga;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.aga.anti.AlertWindow;

public class AgaManager {
    /**
     * 游戏的 client id，即配置的 game key
     */
    public String getClientId() {
        return AppContext.getConfig().getGameKey();
    }

    public void popAlert(final String title, final String message, final String exit, final String retry,
                         final AlertWindow.AlertListener l) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertWindow.show(title, message, exit, retry, l);
            }
        });
    }
}
