package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import cn.m4399.operate.component.OperateActivity;

public abstract class IndexHelper {

    /**
     * Closes the user-centre page when the activity is the SDK's host activity.
     */
    public static void dismiss(Activity activity) {
        if (activity instanceof OperateActivity && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * "viceWidth" is the window's shorter side in px; any other name gives the longer side.
     */
    public static int getSize(Window window, String name) {
        View decor = window.getDecorView();
        DisplayMetrics dm = decor.getResources().getDisplayMetrics();
        int x = decor.getWidth() > 0 ? decor.getWidth() : dm.widthPixels;
        int y = decor.getHeight() > 0 ? decor.getHeight() : dm.heightPixels;
        return "viceWidth".equals(name) ? Math.min(x, y) : Math.max(x, y);
    }
}
