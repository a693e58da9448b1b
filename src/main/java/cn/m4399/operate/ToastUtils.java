/*
 * Shows short toasts from any thread by posting to the main looper. The text is either passed in
 * directly or read from a string resource id.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public abstract class ToastUtils {
    /**
     * Safe from any thread: the toast is shown on the main thread.
     */
    public static void show(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the app context, so showing a toast needs no live activity.
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showText(String text) {
        show(text);
    }

    public static void showRes(int resId) {
        show(ResUtils.getString(resId));
    }
}
