/*
 * Static helpers over a private SharedPreferences file for the anti module. Each call looks up the
 * file through the app context and does nothing, or reads 0, when no context exists. Writes use
 * apply, so they are saved asynchronously.
 */
package cn.m4399.operate.aga.anti;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.AppContext;

/* package */ abstract class AntiPrefs {
    private static SharedPreferences getPrefs() {
        Context context = AppContext.context();
        return context == null ? null : context.getSharedPreferences("sdk_anti_module", Context.MODE_PRIVATE);
    }

    /* package */ static void clearPrefs() {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        prefs.edit().clear().apply();
    }

    /* package */ static void addInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        // Read-modify-write that treats a missing key as 0, e.g. 10 stored plus 5 stores 15.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + value).apply();
    }

    /* package */ static void putInt(String key, int value) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt(key, value).apply();
    }

    /* package */ static int getInt(String key) {
        SharedPreferences prefs = getPrefs();
        return prefs == null ? 0 : prefs.getInt(key, 0);
    }
}
