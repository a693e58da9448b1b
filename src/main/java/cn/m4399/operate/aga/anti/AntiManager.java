/*
 * Tracks foreground play time for anti-addiction and triggers heartbeats. init wipes stored counts
 * once per day, builds the dialog controller and heartbeat requester, and starts a timer that
 * calls onForegroundChanged every interval seconds. Each counted tick adds to elapsed and counter,
 * stores the seconds, and posts a heartbeat to the main thread once per heartbeat period. The
 * requester and controller call back into this object through AntiListener. destroy stops the
 * timer, closes dialogs and resets the requester.
 */
package cn.m4399.operate.aga.anti;

import cn.m4399.operate.Logger;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.UserStore;
import cn.m4399.operate.account.LoginStatusUtils;
import cn.m4399.operate.provider.UserModel;

import result.Result;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AntiManager implements AntiListener {
    // 防沉迷
    private final MainHandler handler = new MainHandler();
    private HeartbeatTask task;

    private AntiTimer timer;

    private DialogController controller;
    private HeartbeatRequester heartbeat;

    private final Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            heartbeat.startHeartbeat();
        }
    };
    // 当前在线时长
    private int elapsed = 1;
    /**
     * Drives the heartbeat schedule in onForegroundChanged; it starts and moves in step with
     * elapsed, which is what gets sent as duration.
     */
    private int counter = 1;
    /**
     * 每次累加的时长
     */
    private int interval = 5;

    /**
     * 前后台状态
     */
    private boolean inForeground;

    public void init() {
        // Purge the preferences of previous days.
        String key = new SimpleDateFormat("yyy_MM_dd", Locale.CHINA).format(new Date());
        if (AntiPrefs.getInt(key) == 0) {
            AntiPrefs.clearPrefs();
            // Prevent purging again today.
            AntiPrefs.putInt(key, 1);
        }
        controller = new DialogController(this);
        heartbeat = new HeartbeatRequester(this);

        timer = new AntiTimer(this);
        // interval is in seconds; the timer turns 5 into a 5000 ms poll.
        timer.start(interval);
    }

    public void release() {
        handler.cancelAll();
    }

    @Override
    public void setDialogShown(boolean shown) {
        // While true, onForegroundChanged stops counting time.
        heartbeat.dialogShown = shown;
    }

    public void requestHeartbeat(UserModel user, boolean userTriggered,
                                 boolean alertOnError, ResultCallback callback) {
        // The wrapper saves the user only when the result is a login success, then always forwards
        // to callback, which therefore must not be null.
        heartbeat.heartbeat(user, userTriggered, alertOnError, new ResultCallback() {
            @Override
            public void onResult(Result result) {
                if (LoginStatusUtils.isLoginSucceeded(result)) {
                    UserStore.saveUser(user.isValid(), user.toUser());
                }
                callback.onResult(result);
            }
        });
    }

    /**
     * Pause the logic of anti-indulgence.
     *
     * @param paused <code>true</code> to pause, <code>false</code> to resume.
     */
    public void setPaused(boolean paused) {
        heartbeat.paused = paused;
    }

    /**
     * 销毁防沉迷
     */
    public void destroy() {
        Logger.debug("anti destroy");
        if (timer == null) {
            return;
        }
        // 停止timer，不再获取前后台状态
        timer.stop();

        // 让弹出框消失
        dismissDialog();

        // Drops heartbeat posts still queued on this manager's handler; the timer's own handler
        // was already cleared by stop above.
        release();

        elapsed = -1;
        counter = -1;

        heartbeat.reset();
    }

    public void dismissDialog() {
        if (controller != null) {
            controller.dismiss();
        }
        // Closing the dialogs always resumes, so a pause does not outlive them.
        setPaused(false);
    }

    @Override
    public void onForegroundChanged(boolean foreground) {
        inForeground = foreground;
        // Only count the time in foreground.
        if (!foreground || heartbeat.paused || heartbeat.dialogShown) {
            return;
        }
        elapsed += interval;
        counter += interval;
        // Seconds are summed in preferences under the heartbeat time string, e.g. "-1" before the
        // first successful startup heartbeat sets it.
        AntiPrefs.addInt(heartbeat.getHeartbeatTime(), interval);
        // 每个心跳周期提交一次心跳
        if (counter % heartbeat.period < interval) {
            handler.post(heartbeatRunnable);
        }
    }

    // ########## Interfaces Implement ##########
    @Override
    public int getElapsed() {
        return elapsed;
    }

    // ############### Inner Classes ############
    private abstract class HeartbeatTask implements Runnable {
        private int count;
        private boolean stopped;

        private void reset() {
            stopped = true;
            count = 0;
            owner.handler.cancel(this);
        }

        AntiManager owner;
    }
}
