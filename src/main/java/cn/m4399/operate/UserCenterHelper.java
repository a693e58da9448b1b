/*
 * Helps show and close the user-center dialog. Closing broadcasts a per-game action, which
 * receivers registered with closeActionFilter() listen for, and then dismisses the index view
 * through IndexHelper. applyPadding sets up the dialog container. On large screens in full-size
 * mode, it also pads the root view on one side, using sizes computed once per process and cached
 * in static fields.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import cn.m4399.operate.extension.index.CornerLinearLayout;
import cn.m4399.operate.extension.index.IndexHelper;

public abstract class UserCenterHelper {
    /**
     * Adding the game key makes the action unique per game; it is built at class load, so the
     * OperateSdk config must be available by then.
     */
    private static final String closeAction =
            "close.user.center.html.dialog" + OperateSdk.getInstance().getConfig().getGameKey();
    private static int topPadding;
    private static int rightPadding;

    public static IntentFilter closeActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(closeAction);
        return filter;
    }

    public static void closeUserCenter(Activity activity) {
        activity.sendBroadcast(new Intent(closeAction));
        IndexHelper.dismiss(activity);
    }

    public static void applyPadding(Activity activity, View rootView, boolean isSmall) {
        CornerLinearLayout container =
                rootView.findViewById(ResUtils.getId("m4399_ope_id_ll_container"));
        // Giving the container a listener makes it consume clicks, so they don't reach the views
        // behind it.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // swallow the touch event
            }
        });
        container.setRoundCorner(isSmall);
        if (isSmall || !ActivityUtils.isLargeScreen(activity)) {
            return;
        }

        boolean landscape = OperateSdk.getInstance().getConfig().isLandscape();
        // Zero means not yet computed; once set, both paddings stay fixed for the process even if
        // the screen or orientation config changes.
        if (0 == topPadding) {
            int x = ResUtils.getScreenWidth();
            int y = ResUtils.getScreenHeight();
            // In landscape, max holds the shorter side and min the longer; e.g. a 1920x1080 screen
            // gives min 1920, so topPadding is 1920*3/16 = 360.
            int max = landscape ? Math.min(x, y) : Math.max(x, y);
            int min = landscape ? Math.max(x, y) : Math.min(x, y);
            // The right padding is whatever remains of max after the width IndexHelper reports for
            // "viceWidth".
            rightPadding = max - IndexHelper.getSize(activity.getWindow(), "viceWidth");
            topPadding = min * 3 / 16;
        }

        // Landscape pads only the top, portrait only the right.
        rootView.setPadding(0, landscape ? topPadding : 0, landscape ? 0 : rightPadding, 0);
    }

}
