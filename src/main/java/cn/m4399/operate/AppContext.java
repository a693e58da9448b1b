/*
 * Holds the SDK's process-wide state in static fields: the application context, the game settings
 * read from resources, the builder of the last start, the current user and a shared worker pool.
 * start fills these fields and must come before the getters, which return null until then (AppInfo
 * throws instead). Other classes use isStarted to test for that.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.m4399.operate.provider.SdkProvider;

/**
 * The SDK's application context, settings and start.
 */
public class AppContext {
    /**
     * Set only by start; null means the SDK is not started.
     */
    private static Context context;
    private static AppConfig config;
    private static Builder settings;
    /**
     * Starts as an empty user with state 0. It is package-private and not final, so other classes
     * in the package can replace it.
     */
    static User user = new User("", "", 0);
    /**
     * A cached pool creates threads on demand and reuses idle ones. They are daemon threads, so
     * pending work does not keep the JVM alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "operate-worker");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Keeps the application context and the builder's settings. The first start in an
     * application also registers the activity tracking and starts the anti-addiction manager; a
     * later start only replaces the settings. Callbacks registered with EventRegistry then hear
     * status 0.
     */
    public static synchronized void start(Builder builder) {
        // Compared with the stored context to tell a first start from a repeat. Keeping the
        // application context avoids holding on to the calling activity.
        Context app = builder.context.getApplicationContext();
        boolean first = app != context;
        context = app;
        settings = builder;
        config = new AppConfig(context.getResources(), context.getPackageName());
        // Replaced on every start, so the account and slideable flag of the latest builder win.
        SdkManager.getInstance().initInfo = new SdkInitInfo(builder.account, builder.slideable);
        if (first) {
            // The cast requires the application context to be an Application. The builder's
            // context is handed over only if it is an Activity; otherwise null is passed.
            SdkProvider.getHost().attach((Application) context,
                    builder.context instanceof Activity ? (Activity) builder.context : null);
            SdkProvider.getHost().anti().init();
        }
        // Runs after all state is set, so callbacks waiting for the start already see isStarted as
        // true.
        EventRegistry.notifyStarted();
    }

    /**
     * Synchronized with start, so a caller on another thread sees the context once start has
     * finished.
     */
    static synchronized boolean isStarted() {
        return context != null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the same value as getContext.
     */
    public static Context context() {
        return context;
    }

    public static AppConfig getConfig() {
        return config;
    }

    /**
     * Builds a new snapshot on each call. Its field initializers read config, so calling this
     * before start throws NullPointerException.
     */
    public static AppInfo getAppInfo() {
        return new AppInfo();
    }

    /**
     * Debug mode is the "debug" environment of the start settings.
     */
    public static boolean isDebug() {
        // Any env other than exactly "debug", including the default "release", means not debug;
        // this is also false before start.
        return settings != null && "debug".equals(settings.env);
    }

    public static User getUser() {
        return user;
    }

    public static Executor executor() {
        return executor;
    }

    /**
     * Immutable user record; the code here gives no fixed meaning to state.
     */
    public static class User {
        private final String id;
        private final String name;
        private final int state;

        public User(String id, String name, int state) {
            this.id = id;
            this.name = name;
            this.state = state;
        }

        public String getId() {
            return id;
        }

        public String name() {
            return name;
        }

        public int getState() {
            return state;
        }
    }

    public static class AppInfo {
        public final String gameKey = config.getGameKey();
        public final String sdkName = ChannelInfo.sdkName();
        public final String sdkVersion = SdkProvider.sdkVersion();

        public String getRootDir() {
            // For example, a files dir F gives F/operate; the directory is not created here.
            return context.getFilesDir() + File.separator + "operate";
        }
    }

    /**
     * Collects the start options. Only the context is required; env defaults to "release" and the
     * other int and boolean options to 0 and false. Each setter returns the builder so calls can
     * be chained.
     */
    public static class Builder {
        final Context context;
        String account;
        String name;
        String title;
        String subtitle;
        String env = "release";
        String tag;
        int themeRes;
        int enterAnim;
        int exitAnim;
        int popEnterAnim;
        int popExitAnim;
        int animStyle;
        boolean slideable;
        boolean fullScreen;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAccount(String account) {
            this.account = account;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setThemeRes(int themeRes) {
            this.themeRes = themeRes;
            return this;
        }

        public Builder setEnterAnim(int enterAnim) {
            this.enterAnim = enterAnim;
            return this;
        }

        public Builder setExitAnim(int exitAnim) {
            this.exitAnim = exitAnim;
            return this;
        }

        public Builder setPopEnterAnim(int popEnterAnim) {
            this.popEnterAnim = popEnterAnim;
            return this;
        }

        public Builder setPopExitAnim(int popExitAnim) {
            this.popExitAnim = popExitAnim;
            return this;
        }

        public Builder setAnimStyle(int animStyle) {
            this.animStyle = animStyle;
            return this;
        }

        public Builder setSlideable(boolean slideable) {
            this.slideable = slideable;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }
    }
}
