/*
 * Singleton whose getConfig reads the config straight from AppContext on each call and keeps no
 * copy.
 */
package cn.m4399.operate;

public class SdkRuntime {
    private static final SdkRuntime instance = new SdkRuntime();

    public static SdkRuntime getInstance() {
        return instance;
    }

    public AppConfig getConfig() {
        return AppContext.getConfig();
    }
}
