/*
 * AppDialog for subclasses that bind their views in initViews, which is called after the content
 * layout is set so that view lookups succeed.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseDialog extends AppDialog {

    public BaseDialog(Activity activity, DialogFactory.Builder builder) {
        super(activity, builder);
    }

    protected abstract void initViews();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}
