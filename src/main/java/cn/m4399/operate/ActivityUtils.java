/*
 * Static checks on an activity and the device: whether an activity can still be used, whether its
 * screen is large, and whether either of two packages is installed.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.res.Configuration;

public abstract class ActivityUtils {
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Same test as isAlive: an activity that is null, finishing or destroyed is not valid.
     */
    public static boolean isValid(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isLargeScreen(Activity activity) {
        // Keeps only the size bits of screenLayout. Because the size constants increase with size,
        // both large and xlarge pass.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isWechatInstalled() {
        return AppPackageUtils.isPackageInstalled("com.tencent.mm");
    }

    public static boolean isGameBoxInstalled() {
        return AppPackageUtils.isPackageInstalled("com.m4399.gamecenter");
    }
}
