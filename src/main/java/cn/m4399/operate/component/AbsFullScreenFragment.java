package cn.m4399.operate.component;

import android.view.View;

public abstract class AbsFullScreenFragment extends OperateFragment {

    /**
     * Back from the page's own back control: leaves the page unless onBackPressed consumes it.
     */
    protected void goBack() {
        if (!onBackPressed()) {
            finishPage();
        }
    }

    protected void setViewVisible(int id, boolean visible) {
        findView(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
