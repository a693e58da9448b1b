/*
 * Shows a two-button dialog that cannot be cancelled, over the activity SdkProvider reports as
 * current, and reports which button was tapped to a single listener. Nothing shows when that
 * activity is not alive.
 */
package cn.m4399.operate.aga.anti;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.provider.SdkProvider;

/**
 * 提示框：标题、内容、退出和重试两个按钮
 */
public class AlertWindow {
    public interface AlertListener {
        /**
         * @param ok 点了退出为 true，点了重试为 false
         */
        void onResult(boolean ok);
    }

    public static void show(String title, String message, String exit, String retry, final AlertListener l) {
        Activity activity = SdkProvider.instance().currentActivity();
        // When isAlive rejects the activity, the call returns and the listener is never called.
        if (!ActivityUtils.isAlive(activity)) {
            return;
        }
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One listener serves both buttons. Exit is the positive button, so a tap on exit
                // gives true and a tap on retry gives false.
                l.onResult(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(exit, click).setNegativeButton(retry, click).show();
    }
}
