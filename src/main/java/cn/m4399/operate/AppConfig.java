/*
 * Reads the game's seven settings once from the app's resources by name, looking each one up with
 * getIdentifier in the given package, and keeps them in final fields.
 */
package cn.m4399.operate;

import android.content.res.Resources;

/**
 * The game's settings, read from res/values (a game overrides them in its own resources).
 */
public class AppConfig {
    public final String appId;
    public final String hostName;
    private final String gameKey;
    private final String gameId;
    private final boolean landscape;
    private final boolean statusBar;
    private final boolean open;

    /**
     * Every lookup must find its resource. getIdentifier returns 0 for an unknown name, and
     * getString or getBoolean then throws Resources.NotFoundException, so a missing setting makes
     * construction fail, and AppContext.start with it.
     */
    AppConfig(Resources res, String pkg) {
        appId = res.getString(res.getIdentifier("m4399_ope_app_id", "string", pkg));
        hostName = res.getString(res.getIdentifier("m4399_ope_host_name", "string", pkg));
        gameKey = res.getString(res.getIdentifier("m4399_ope_game_key", "string", pkg));
        gameId = res.getString(res.getIdentifier("m4399_ope_game_id", "string", pkg));
        landscape = res.getBoolean(res.getIdentifier("m4399_ope_landscape", "bool", pkg));
        statusBar = res.getBoolean(res.getIdentifier("m4399_ope_status_bar", "bool", pkg));
        open = res.getBoolean(res.getIdentifier("m4399_ope_open", "bool", pkg));
    }

    public String getGameKey() {
        return gameKey;
    }

    public String getGameId() {
        return gameId;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean hasStatusBar() {
        return statusBar;
    }

    public boolean isOpen() {
        return open;
    }
}
