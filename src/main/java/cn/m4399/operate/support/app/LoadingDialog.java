/*
 * Dialog built in code with a spinner and a message in a padded horizontal row, no title, and no
 * dismissal on outside touches.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, int msgRes) {
        // Resolves the string resource, then delegates to the private constructor.
        this(activity, activity.getString(msgRes));
    }

    private LoadingDialog(Activity activity, CharSequence message) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // 16dp in pixels, truncated: density 1.5 gives 24px, used around the row and between
        // spinner and text.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }

    /**
     * Creates and shows the dialog at once; the caller keeps the returned dialog to dismiss it.
     */
    public static LoadingDialog show(Activity activity, String message) {
        LoadingDialog dialog = new LoadingDialog(activity, message);
        dialog.show();
        return dialog;
    }
}
