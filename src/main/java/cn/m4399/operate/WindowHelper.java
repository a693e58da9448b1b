package cn.m4399.operate;

import android.app.Activity;
import android.view.WindowManager;

public abstract class WindowHelper {
    /**
     * Lets the soft keyboard resize the page, so the login inputs stay in view.
     */
    public static void setup(Activity activity) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
