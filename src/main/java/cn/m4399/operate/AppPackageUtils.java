/*
 * Static helpers that read package and channel information for this app and for other installed
 * packages, check whether this app's process is in the foreground, start the system installer for
 * an APK file, and end the app. Package lookups go through getPackageInfo2, which turns a missing
 * package into null; callers map that null to "", -1 or false. Channel, SDK name, version code and
 * the other package's version name are cached in volatile statics with double-checked locking on
 * AppPackageUtils.class. The platform name and the foreground checker are filled in without a
 * lock.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

public abstract class AppPackageUtils {

    private static volatile String channel;
    private static volatile String sdkName;
    /**
     * Null means not yet loaded. It stays null when ChannelInfo.versionCode() returns null, so
     * that lookup repeats on each getVersionCode call.
     */
    private static volatile Long versionCodeCache;
    /**
     * Every fetchGameBoxVersionName call overwrites this, so a direct call refreshes what
     * getGameBoxVersionName returns.
     */
    private static volatile String versionNameCache;
    private static volatile String platformName;
    private static volatile ForegroundCheck foregroundCheck;

    /**
     * Looks up pkg with the GET_CONFIGURATIONS flag. A missing package is logged as a warning and
     * gives null instead of the checked exception.
     */
    public static PackageInfo getPackageInfo2(final String pkg) {
        try {
            return AppContext.getContext().getPackageManager().getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.warn("Package '%s' not found, %s", pkg, e.getMessage());
            return null;
        }
    }

    /**
     * Follows the same null-on-missing rule as getPackageInfo2, but passes no flags and returns
     * only the ApplicationInfo.
     */
    public static ApplicationInfo getApplicationInfo2(final String pkg) {
        try {
            return AppContext.getContext().getPackageManager().getApplicationInfo(pkg, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            Logger.warn("Package '%s' not found, %s", pkg, e.getMessage());
            return null;
        }
    }

    /**
     * Returns null instead of failing when AppContext has no context yet.
     */
    public static ApplicationInfo getCurrentApplicationInfo() {
        return AppContext.getContext() != null ?
                AppContext.getContext().getApplicationInfo() : null;
    }

    // Foreground, perceptible or visible process importance
    private static boolean isValidState(int state) {
        return state == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || state == ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE
                || state == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * @return importance of this app's process, 0 if not found
     */
    private static int getForegroundImportance() {
        // Matches the entry whose process name equals the package name, so only the app's main
        // process is found and a process named with a suffix, such as "pkg:remote", is skipped. A
        // null manager or list, no match, or any Throwable gives 0. That equals none of the three
        // importance constants, so isValidState(0) is false.
        try {
            ActivityManager am = (ActivityManager) AppContext.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
                if (procInfos != null && procInfos.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                        if (procInfo.processName.equals(AppContext.getContext().getPackageName())) {
                            return procInfo.importance;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return 0;
    }

    public static boolean isPackageInstalled(final String pkgName) {
        // A NameNotFoundException caught in getPackageInfo2 reads here as not installed.
        return getPackageInfo2(pkgName) != null;
    }

    /**
     * @return The version name of "com.m4399.gamecenter" installed on current device, "" for not
     * found.
     */
    public static String fetchGameBoxVersionName() {
        final String kGameBoxPackage = "com.m4399.gamecenter";

        final PackageInfo gameBox = getPackageInfo2(kGameBoxPackage);
        final String result = gameBox != null ? gameBox.versionName : "";
        // Takes the class lock even when getGameBoxVersionName already holds it; Java monitors are
        // reentrant, so that nested call does not block.
        synchronized (AppPackageUtils.class) {
            versionNameCache = result;
        }
        return result;
    }

    /**
     * The versionCode is a integer of gamebox installed.
     *
     * @return version code of gamebox, -1 for not installed.
     */
    public static long getGameBoxVersionCode() {
        final String kGameBoxPackage = "com.m4399.gamecenter";

        final PackageInfo gameBox = getPackageInfo2(kGameBoxPackage);
        // PackageInfo.versionCode is an int and is widened to long; an absent package gives -1.
        return gameBox != null ? gameBox.versionCode : -1l;
    }

    /**
     * The version of game box installed.
     *
     * @return "" for not installed.
     */
    public static String getGameBoxVersionName() {
        // An absent package caches "", which is not null, so later calls return "" without looking
        // again until fetchGameBoxVersionName is called directly.
        if (versionNameCache == null) {
            synchronized (AppPackageUtils.class) {
                if (versionNameCache == null) {
                    fetchGameBoxVersionName();
                }
            }
        }

        return versionNameCache;
    }

    /**
     * Check whether current application is foreground.
     *
     * @return true if foreground
     */
    public static boolean isAppForeground() {
        if (foregroundCheck == null) {
            // Built on first use with 5 * 1000 = 5000 passed to ExpiringCache as its lifetime; the
            // Boolean cast below matches what ForegroundCheck.compute() returns.
            foregroundCheck = new ForegroundCheck(5 * 1000);
        }

        return (Boolean) foregroundCheck.get();
    }

    public static String getChannel() {
        // Empty counts as unset, so a null or "" from ChannelInfo.channelName() is looked up again
        // on the next call; only a non-empty name is kept.
        if (TextUtils.isEmpty(channel)) {
            synchronized (AppPackageUtils.class) {
                if (TextUtils.isEmpty(channel)) {
                    channel = ChannelInfo.channelName();
                }
            }
        }

        return StringUtils.safeString(channel);
    }

    public static String getSdkName() {
        // Same rule as getChannel: only a non-empty value from ChannelInfo.sdkName() stops later
        // lookups.
        if (TextUtils.isEmpty(sdkName)) {
            synchronized (AppPackageUtils.class) {
                if (TextUtils.isEmpty(sdkName)) {
                    sdkName = ChannelInfo.sdkName();
                }
            }
        }

        return StringUtils.safeString(sdkName);
    }

    /**
     * Get the integer version of release.
     *
     * @return release code, -1 if unknown.
     */
    public static long getVersionCode() {
        if (versionCodeCache == null) {
            synchronized (AppPackageUtils.class) {
                if (versionCodeCache == null) {
                    // The Integer is widened to long for the cache; null leaves the cache empty
                    // and the method returns -1.
                    Integer ci = ChannelInfo.versionCode();
                    if (ci != null) {
                        versionCodeCache = ci.longValue();
                    }
                }
            }
        }

        return versionCodeCache != null ? versionCodeCache : -1l;
    }

    public static String getPlatformName() {

        final String kGameBoxPackage = "com.m4399.gamecenter";
        final String kDiskPlayPackage = "com.diskplay.app";

        final Context context = AppContext.getContext();

        // Checked without a lock. A null context skips detection and returns "Origin" without
        // caching anything.
        if (platformName == null && context != null) {
            final File root = context.getFilesDir();
            // A file or folder named after a package inside this app's own files directory picks
            // the platform. The first name is tested first, so if both exist the result is
            // "GameBox". If neither exists, platformName stays null and both are tested again on
            // the next call.
            if (new File(root, kGameBoxPackage).exists()) {
                platformName = "GameBox";
            } else if (new File(root, kDiskPlayPackage).exists()) {
                platformName = "YiWan";
            }
        }

        return platformName == null ? "Origin" : platformName;
    }

    public static boolean installApkFile(File file) {
        final String path = file.getAbsolutePath();
        return installApk(path);
    }

    public static boolean installApk(String path) {
        final File file = new File(path);
        // A missing file returns false before any intent is built or anything is logged.
        if (!file.exists()) {
            return false;
        }

        final Context ctx = AppContext.getContext();

        final Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when ctx is an application context rather
        // than an Activity.
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Uri uri;
            // From API 24 on, the installer gets a content URI from FileProvider; older versions
            // get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final String hostName = ctx.getApplicationInfo().packageName;
                // The authority joins the app's package name, the configured hostName and
                // ".FileProvider"; package "a.b" with hostName "x" gives "a.b.x.FileProvider". It
                // must match a provider declared by the app, or getUriForFile throws and the
                // method returns false.
                final String authority = hostName + "." + AppContext.getConfig().hostName +
                        ".FileProvider";
                Logger.debug("Target apk path: %s, hostName: %s, authority: %s", path, hostName,
                        authority);

                uri = FileProvider.getUriForFile(ctx, authority, file);
                // Grants the installer temporary read access to the content URI.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                Logger.debug("Target apk path: %s, apk exists? %s", path, file.exists());
                uri = Uri.fromFile(file);
            }
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
            ctx.startActivity(installIntent);
            // True only means the installer activity was started, not that the install finished.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.warn("Install apk failed: %s, app package: %s, app targetSdkVersion: %s, " +
                            "system version: %s",
                    e.getMessage(), path, ctx.getApplicationInfo().targetSdkVersion,
                    Build.VERSION.SDK_INT);

            return false;
        }
    }

    public static void exitApp(Activity activity) {
        // Finishes the activity only if it is still alive, then kills this process either way.
        if (ActivityUtils.isAlive(activity)) {
            activity.finish();
        }

        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reuses the foreground answer through ExpiringCache, using the lifetime given by
     * isAppForeground.
     */
    private static class ForegroundCheck extends ExpiringCache {
        public ForegroundCheck(long lifetime) {
            super(lifetime);
        }

        @Override
        protected Boolean compute() {
            // True when this process's importance is foreground, perceptible or visible.
            return isValidState(getForegroundImportance());
        }
    }
}
