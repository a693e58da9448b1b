/*
 * An indeterminate ProgressBar that spins with no progress value and is created only from package
 * code.
 */
package cn.m4399.operate.aga.anti;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * 加载中的转圈视图
 */
/* package */ class LoadingView extends ProgressBar {
    LoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
