package cn.m4399.operate.component;

import android.app.Activity;

import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.support.app.HtmlFragment;

public abstract class AgreementViewer {

    /**
     * Opens the agreement page at url in the SDK's host activity.
     */
    public static void show(Activity activity, ResultCallback callback, String url) {
        HtmlFragment.builder().setFragment(HtmlFullScreenFragment.class).setUrl(url)
                .start(activity, OperateActivity.class);
    }
}
