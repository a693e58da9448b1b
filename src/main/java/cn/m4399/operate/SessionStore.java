package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

import cn.m4399.operate.account.LoginBindPhone;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;

/**
 * The saved login session: the login data the server returned, kept in the preferences.
 */
public abstract class SessionStore {
    private static final String KEY = "KEY_SESSION";

    /**
     * The session becomes SdkProvider's user, and the bind-phone settings it carries are handed
     * on.
     */
    public static void save(Object loginData) {
        JSONObject json = (JSONObject) loginData;
        PrefStore.putString(KEY, json.toString());
        UserModel user = new UserModel(json);
        UserStore.saveUser(user.isValid(), user.toUser());
        LoginBindPhone.setup(json.optJSONObject("bind_phone"));
        SdkProvider.getHost().setUser(user);
    }

    public static UserModel load() {
        try {
            String saved = PrefStore.getString(KEY, null);
            return new UserModel(saved == null ? null : new JSONObject(saved));
        } catch (JSONException e) {
            return new UserModel(null);
        }
    }

    public static void clear() {
        PrefStore.remove(KEY);
        UserStore.saveUser(false, new UserModel(null).toUser());
        LoginBindPhone.setup(null);
    }
}
