/*
 * Reads screen facts (display cutout, status bar height) and sets a window's cutout mode. The
 * cutout parts act only from Android P, the first release with the display cutout API.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import cn.m4399.operate.provider.SdkProvider;

public abstract class ScreenUtils {
    /**
     * @return 1 when the current activity's window has a display cutout, else 0
     */
    public static int getNotchType() {
        Activity activity = SdkProvider.getInstance().currentActivity();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        View decor = activity.getWindow().getDecorView();
        // getRootWindowInsets is null until the decor view is attached, so a call made before the
        // window shows also returns 0.
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null ? 1 : 0;
    }

    public static int getStatusBarHeight(Activity activity) {
        // The height comes from the platform's own dimen status_bar_height; when that name
        // resolves to no id, the height is 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Lets the window extend into the short edges' cutout area.
     */
    public static void adaptCutout(WindowManager.LayoutParams params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }
}
