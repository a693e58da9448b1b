/*
 * Title-less dialog whose content layout and window width come from a DialogFactory.Builder and
 * are applied in onCreate, with the height wrapping the content.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

public class AppDialog extends Dialog {
    private final DialogFactory.Builder builder;

    public AppDialog(Activity activity, DialogFactory.Builder builder) {
        super(activity);
        this.builder = builder;
        setOwnerActivity(activity);
        // Window features must be requested before content is set, so this runs in the constructor
        // ahead of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(builder.layout);
        // width holds a dimen resource id, which is resolved to pixels here.
        getWindow().setLayout(getContext().getResources().getDimensionPixelSize(builder.width),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
