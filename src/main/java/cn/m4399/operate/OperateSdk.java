/*
 * Singleton access point that returns AppContext's settings, which are null until the SDK is
 * started.
 */
package cn.m4399.operate;

public class OperateSdk {
    private static final OperateSdk instance = new OperateSdk();

    public static OperateSdk getInstance() {
        return instance;
    }

    public AppConfig getConfig() {
        return AppContext.getConfig();
    }
}
