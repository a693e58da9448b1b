package cn.m4399.operate;

import android.text.TextUtils;

public class AppConfigs {
    private static final AppConfigs instance = new AppConfigs();

    public static AppConfigs instance() {
        return instance;
    }

    /**
     * @return null until the SDK is started, or when no game key is set
     */
    public AppConfig config() {
        AppConfig config = AppContext.isStarted() ? AppContext.getConfig() : null;
        return config == null || TextUtils.isEmpty(config.getGameKey()) ? null : config;
    }
}
