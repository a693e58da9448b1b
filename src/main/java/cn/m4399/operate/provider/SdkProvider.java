/*
 * Holds the SDK's shared runtime state in one eagerly created instance, which getInstance, getHost
 * and instance all return. attach registers lifecycle callbacks that keep the current activity and
 * a count of started activities, and currentActivity and isBackground read these. setUser stores
 * the user and notifies Observable observers with the new UserModel. loadUser and clear both go
 * through setUser, so observers hear logins and logouts alike. fail destroys the anti-addiction
 * manager and exits the app through the tracked activity.
 */
package cn.m4399.operate.provider;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.AppPackageUtils;
import cn.m4399.operate.DeviceInfo;
import cn.m4399.operate.LifecycleAdapter;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.SessionStore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.aga.AgaManager;
import cn.m4399.operate.aga.anti.AntiManager;
import result.Result;

/**
 * The SDK's state as one singleton: the current activity, the logged-in user (observers hear each
 * change with the new UserModel), the anti-addiction parts and the pending login callback.
 */
public class SdkProvider extends Observable {
    public static final String SDK_NAME = "operate";
    private static final SdkProvider instance = new SdkProvider();

    private final AntiManager anti = new AntiManager();
    private final AgaManager aga = new AgaManager();
    /**
     * Starts as an empty user whose fields are blank strings, so getUid gives an empty string
     * rather than null before login.
     */
    private UserModel user = new UserModel(null);
    private ResultCallback callback;
    private Activity current;
    /**
     * Activities started but not yet stopped since attach; zero means the app is in the
     * background.
     */
    private int startedActivities;

    public static SdkProvider getInstance() {
        return instance;
    }

    public static SdkProvider getHost() {
        return instance;
    }

    public static SdkProvider instance() {
        return instance;
    }

    public static String getChannelName() {
        return AppPackageUtils.getChannel();
    }

    public static String sdkVersion() {
        return ResUtils.getString("m4399_ope_sdk_version");
    }

    /**
     * Tracks the activities from now on; the given activity, if any, is the current one.
     */
    public void attach(Application app, Activity activity) {
        current = activity;
        // The count restarts at zero because activities started before attach were never counted;
        // the passed activity is still taken as current.
        startedActivities = 0;
        app.registerActivityLifecycleCallbacks(new LifecycleAdapter() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
                current = activity;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on resume too, since an activity that was only paused resumes without a new
                // start.
                current = activity;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at zero so a stop for an activity started before attach cannot drive the
                // count negative.
                startedActivities = Math.max(0, startedActivities - 1);
            }
        });
    }

    public Activity currentActivity() {
        return current;
    }

    public Activity getActivity() {
        return current;
    }

    public boolean isBackground() {
        return startedActivities == 0;
    }

    public String getDeviceId() {
        return StringUtils.safeString(Settings.Secure.getString(
                AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * @return the device as JSON text: id, model, OS version and network type
     */
    public String getDevice() {
        try {
            // Each put returns the same object, so the fields chain; a JSONException from put
            // falls back to the text of an empty object.
            return new JSONObject().put("device_id", getDeviceId()).put("model", DeviceInfo.model)
                    .put("os_version", android.os.Build.VERSION.RELEASE)
                    .put("network", NetworkUtils.getNetworkType()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public UserModel user() {
        return user;
    }

    public String getUid() {
        return user.uid;
    }

    public void setUser(UserModel user) {
        this.user = user;
        // setChanged is required before notifyObservers, or Observable skips the notification.
        setChanged();
        notifyObservers(user);
    }

    /**
     * Reloads the saved session; the result's data is the UserModel.
     */
    public void loadUser(ResultCallback callback) {
        UserModel saved = SessionStore.load();
        // A valid session needs both uid and access token non-empty; a session missing either is
        // reported with code 1, and the current user is left unchanged.
        if (saved.isValid()) {
            setUser(saved);
            callback.onResult(new Result(0, true, "success", saved));
        } else {
            callback.onResult(new Result(1, false, "No saved session"));
        }
    }

    /**
     * Logs out: forgets the user and the saved session.
     */
    public void clear() {
        SessionStore.clear();
        // Replacing the user with an empty one notifies observers, so listeners see the logout as
        // a user whose isValid is false.
        setUser(new UserModel(null));
    }

    public AntiManager anti() {
        return anti;
    }

    public AgaManager aga() {
        return aga;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * The SDK cannot go on: anti-addiction stops and the app exits.
     */
    public void fail() {
        anti.destroy();
        // Exits through the activity tracked by attach and its lifecycle callbacks.
        AppPackageUtils.exitApp(current);
    }

    public String getGameBoxDownloadUrl() {
        return "https://api.example/download/gamebox.apk";
    }

    public void removeObserver(Observer observer) {
        deleteObserver(observer);
    }
}
