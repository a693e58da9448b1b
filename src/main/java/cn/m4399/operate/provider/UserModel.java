package cn.m4399.operate.provider;

import android.text.TextUtils;

import org.json.JSONObject;

import cn.m4399.operate.AppContext;

/**
 * The logged-in user, read from the login data the server returns.
 */
public class UserModel {
    public final String uid;
    public final String accessToken;
    public final String name;
    public final int state;

    /**
     * @param json null for no user
     */
    public UserModel(JSONObject json) {
        JSONObject data = json != null ? json : new JSONObject();
        uid = data.optString("uid");
        accessToken = data.optString("access_token");
        name = data.optString("name");
        state = data.optInt("state");
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(accessToken);
    }

    public AppContext.User toUser() {
        return new AppContext.User(uid, name, state);
    }
}
