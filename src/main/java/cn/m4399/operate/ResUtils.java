/*
 * Turns resource names into ids and values by calling getIdentifier against the package and
 * resources of AppContext's context, so AppContext must hold a context before any call. Several
 * methods are plain aliases of one another. The rest read strings, colors and screen size from the
 * same Resources.
 */
package cn.m4399.operate;

import android.content.res.Resources;

/**
 * Looks resources up by name in the app's package, so a game's own resources of the same name
 * take their place.
 */
public abstract class ResUtils {

    private static int identifier(String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, and every id method
        // hands that 0 on unchanged.
        return getResources().getIdentifier(name, type, AppContext.getContext().getPackageName());
    }

    public static Resources getResources() {
        return AppContext.getContext().getResources();
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int viewId(String name) {
        return id(name);
    }

    public static int getId(String name) {
        return id(name);
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int layoutId(String name) {
        return layout(name);
    }

    public static int stringId(String name) {
        return identifier(name, "string");
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * Chains two lookups, name to id and then id to text. An unknown name reaches getString with
     * 0, which Resources rejects by throwing NotFoundException.
     */
    public static String getString(String name) {
        return getString(stringId(name));
    }

    public static String string(String name) {
        return getString(name);
    }

    public static int dimen(String name) {
        return identifier(name, "dimen");
    }

    public static int dimenId(String name) {
        return dimen(name);
    }

    public static int style(String name) {
        return identifier(name, "style");
    }

    public static int styleId(String name) {
        return style(name);
    }

    public static int colorId(String name) {
        return identifier(name, "color");
    }

    public static int color(int colorResId) {
        // The null theme resolves the color without theme attributes; this getColor overload
        // exists only from API 23.
        return getResources().getColor(colorResId, null);
    }

    public static int getColor(int colorResId) {
        return color(colorResId);
    }

    public static int animId(String name) {
        return identifier(name, "anim");
    }

    public static int drawableId(String name) {
        return identifier(name, "drawable");
    }

    /**
     * Uses the default locale; for example format("No. %s", "A1") gives "No. A1".
     */
    public static String format(String fmt, Object... args) {
        return String.format(fmt, args);
    }

    public static int getScreenWidth() {
        // Width in pixels from the resources' display metrics, not from any window's size.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
