/*
 * Holds the anti dialogs and closes them on request, then tells the listener that none is shown.
 */
package cn.m4399.operate.aga.anti;

import android.app.Dialog;

import cn.m4399.operate.BannerWindow;

/**
 * 控制弹出框的隐藏
 */
/* package */ class DialogController {
    private final AntiListener host;

    // Dialogs
    private Dialog dialog;
    private LoadingView loadingView;
    private BannerWindow tipView;

    public void dismiss() {
        // An exception here skips the remaining steps, so clearState and the host notice do not
        // run in that case.
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (tipView != null) {
                tipView.closeAll();
            }
            clearState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* package */ DialogController(AntiListener host) {
        this.host = host;
    }

    private void clearState() {
        dialog = null;
        loadingView = null;
        tipView = null;
        // Lets AntiManager count foreground time again.
        host.setDialogShown(false);
    }

}
