/*
 * Sends heartbeat requests to the online service and turns the responses into callbacks and
 * alerts. The first successful startup request stores a token, a heartbeat time and a period that
 * AntiManager uses for scheduling and as a storage key. Each result goes through TaskDispatcher in
 * checkResult, whose verdict picks either a success callback or error handling with a retry alert.
 * A lifecycle listener, registered on the first request, sends a fresh heartbeat when the game's
 * activity returns to the front. The paused and dialogShown flags are set from outside and gate
 * both time counting and these re-entry heartbeats.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;

import cn.m4399.operate.AppConfig;
import cn.m4399.operate.AppConfigs;
import cn.m4399.operate.EmptyData;
import cn.m4399.operate.LifecycleAdapter;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.Task;
import cn.m4399.operate.TaskDispatcher;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.app.AppDialog;

import result.Result;
import http.HttpRequest;

import java.util.regex.Pattern;

public class HeartbeatRequester {
    private AntiListener host;

    private ResultCallback pendingCallback;

    // 心跳相关
    /**
     * 心跳重试的次数
     */
    private int retries;
    private String errorCode;

    /* package */ int period;
    /**
     * if all anti functions paused.
     */
    /* package */ boolean paused;
    /**
     * if any anti dialog showing or not.
     */
    /* package */ boolean dialogShown;


    /**
     * 用户信息
     */
    private UserModel user;
    private boolean tokenRequired;

    /**
     * 监听生命周期
     */
    private String lastActivity;

    private BaseDialog sdkDialog;
    private Task pendingDialog;

    private boolean started;
    private String token;
    private long heartbeatTime;
    private LifecycleAdapter lifecycleCallbacks;

    /* package */ void startHeartbeat() {
        // Timer-driven heartbeat: sent as a startup request, so it carries the token and can set
        // up the session on its first success.
        sendHeartbeat(getProvider().user(), true, false, false, null);
    }

    /* package */ void heartbeat(UserModel user, boolean userTriggered, boolean alertOnError, ResultCallback callback) {
        // userTriggered is passed as the startup flag, so a caller passing true also sends the
        // token and can start the session.
        sendHeartbeat(user, userTriggered, false, alertOnError, callback);
    }

    private void sendHeartbeat(UserModel user, boolean isOnInit, boolean isOnManual, boolean alertOnError,
                               ResultCallback callback) {
        AppConfig config = AppConfigs.instance().config();
        // Without config no request is made; the request-error text goes through checkResult in
        // place of a server code.
        if (config == null) {
            errorCode = "fcm.error.config";
            checkResult(alertOnError, isOnManual, ResUtils.getString("m4399_ope_request_error"));
            return;
        }
        // 注册监听页面的生命周期
        registerLifecycle(callback);
        // Both callers pass false for isOnManual, so sending a heartbeat clears dialogShown.
        host.setDialogShown(isOnManual);

        this.user = user;
        tokenRequired = isOnInit;
        pendingCallback = callback;
        // The token is sent only on startup requests; duration is the host's elapsed seconds.
        HttpRequest.newRequest()
                .url("https://apps.4399.com/online/heartbeat")
                .param("token", isOnInit ? token : "")
                .param("gid", config.getGameId())
                .param("uid", user.uid)
                .param("duration", "" + host.getElapsed())
                .param("version", "2")
                .param("sdk_version", SdkProvider.sdkVersion())
                .error(new RequestErrorListener() {
                    @Override
                    public void onError(HttpResponse response) {
                        handleError(alertOnError, isOnManual);
                        // Startup failures are counted: the first sets retries to 1, the second
                        // raises it to 2, which resets it to 0 and marks started, so later startup
                        // requests are no longer counted.
                        if (!started && isOnInit) {
                            retries++;
                            if (retries > 1) {
                                retries = 0;
                                started = true;
                            }
                        }
                        Logger.debug("Anti http request exception: retry = " + retries);
                    }
                })
                .success(new RequestSuccessListener() {
                    @Override
                    public void onSuccess(HttpResponse response) {
                        // 更新started时的处理逻辑
                        if (!started && isOnInit) {
                            retries = 0;
                            // Only the first successful startup stores session data; later
                            // responses go straight to checkResult.
                            started = true;
                            token = response.data().optString("token", "");
                            heartbeatTime = response.data().optLong("heartbeatTime", 0);
                            String newPeriod = response.data().optString("period");
                            if (Pattern.matches("\\d+", newPeriod)) {
                                period = Integer.parseInt(newPeriod);
                                // The server period is in minutes and becomes seconds with a 10%
                                // margin, e.g. "10" gives 10 * 60 * 0.9 = 540; a missing or
                                // non-numeric period keeps the old value.
                                period = (int) (period * 60 * 0.9);
                            }
                        }

                        checkResult(alertOnError, isOnManual, response.errorCode());
                    }
                })
                .request();
    }

    private void handleError(boolean alertOnError, final boolean isOnManual) {
        // Nothing is shown when no alert was asked for, so no retry is offered either.
        if (!alertOnError) {
            return;
        }
        getProvider().aga()
                .popAlert(ResUtils.getString("m4399_ope_request_error"), ResUtils.getString("m4399_ope_retry_later"),
                        ResUtils.getString("m4399_ope_exit"), ResUtils.getString("m4399_ope_retry"),
                        new AlertWindow.AlertListener() {
                            @Override
                            public void onResult(boolean ok) {
                                // A true answer ends through the provider's fail; false sends the
                                // heartbeat again with an empty callback.
                                if (ok) {
                                    getProvider().fail();
                                    return;
                                }
                                // During startup with repeated failures the retry is a startup
                                // request without an alert; otherwise the original flags are
                                // reused.
                                if (!started && retries > 1) {
                                    heartbeat(getProvider().user(), true, false, new EmptyCallback());
                                } else {
                                    // 重新请求
                                    heartbeat(getProvider().user(), isOnManual, alertOnError, new EmptyCallback());
                                }
                            }
                        });
    }

    private void checkResult(boolean alertOnError, boolean isOnManual, String errorCode) {
        // The dispatcher gets the code first, and the Boolean in its dispatch result decides
        // between the success and error paths.
        TaskDispatcher.accept(errorCode);
        TaskDispatcher.dispatch(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                if ((Boolean) result.getData()) {
                    if (pendingCallback != null) {
                        pendingCallback.onResult(new Result(200, true, "success", new EmptyData()));
                    }
                } else {
                    // post callback
                    Result retry = new Result(3, false, errorCode);
                    if (pendingCallback != null) {
                        pendingCallback.onResult(retry);
                    }
                    handleErrorCode(alertOnError, isOnManual, retry.getCode());
                }
            }
        });
    }

    private void handleErrorCode(boolean alertOnError, boolean isOnManual, int errCode) {
        // Codes 100 and 200 to 203 only reset retries; any other code shows the retry alert when
        // alertOnError is set.
        switch (errCode) {
            case 100:
            case 200:
            case 201:
            case 202:
            case 203:
                retries = 0;
                break;
            default:
                handleError(alertOnError, isOnManual);
        }
    }

    private void registerLifecycle(ResultCallback callback) {
        // Registered only once, so the callback captured here stays the one from the registering
        // call until the listener removes itself.
        if (lifecycleCallbacks != null) {
            return;
        }

        getProvider().currentActivity().getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new LifecycleAdapter() {
            @Override
            public void onActivityDestroyed(Activity act) {
                super.onActivityDestroyed(act);
                // When an activity of the current activity's class is destroyed, the listener
                // unregisters itself and clears the field, so the next request registers again.
                if (act.getClass().getName().equals(getProvider().currentActivity().getClass().getName())) {
                    act.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
                    lifecycleCallbacks = null;
                }
            }

            @Override
            public void onActivityPaused(Activity act) {
                super.onActivityPaused(act);
                lastActivity = act.getClass().getName();
            }

            @Override
            public void onActivityStarted(Activity act) {
                super.onActivityStarted(act);
                String starting = act.getClass().getName();
                // Re-entry means the started activity has the current activity's class and was
                // also the last one paused.
                boolean reEnter = starting.equals(getProvider().currentActivity().getClass().getName()) &&
                        starting.equals(lastActivity);

                if (reEnter && getProvider().user().isValid() && (!paused && !dialogShown)) {
                    TaskDispatcher.dispatch(new ResultCallback() {
                        @Override
                        public void onResult(Result result) {
                            // A heartbeat with an alert is sent only when the dispatcher's verdict
                            // is false.
                            if (!(Boolean) result.getData()) {
                                heartbeat(getProvider().user(), true, true, callback);
                            }
                        }
                    });
                }
            }
        });
    }

    private SdkProvider getProvider() {
        return SdkProvider.instance();
    }

    /**
     * Clears session state so the next startup request fetches a new token, heartbeat time and
     * period; period itself keeps its value.
     */
    void reset() {
        token = "";
        heartbeatTime = -1;
        paused = false;
        pendingDialog = null;
        started = false;
    }

    String getHeartbeatTime() {
        // AntiManager uses this as the preference key for summed seconds; it reads "-1" until the
        // first successful startup.
        return String.valueOf(heartbeatTime);
    }

    HeartbeatRequester(AntiListener host) {
        this.host = host;

        reset();
        // Default of 540 seconds, nine minutes, until a server period replaces it.
        period = 9 * 60;
        errorCode = "";
    }

    private static abstract class BaseDialog extends AppDialog {
        @Override
        public abstract void dismiss();

        protected BaseDialog() {
            super(null, null);
        }
    }
}
