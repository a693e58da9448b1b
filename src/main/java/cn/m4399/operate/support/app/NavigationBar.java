/*
 * Wraps a bar view as a ViewGroup and appends inflated items to it.
 */
package cn.m4399.operate.support.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The bottom bar of a full-screen web page.
 */
public class NavigationBar {
    private final ViewGroup bar;

    public NavigationBar(View bar) {
        this.bar = (ViewGroup) bar;
    }

    public void addTextItem(int layout, View.OnClickListener listener) {
        // Inflated with the bar as parent for layout params but not attached, then added after its
        // listener is set, so items appear in call order.
        View item = LayoutInflater.from(bar.getContext()).inflate(layout, bar, false);
        item.setOnClickListener(listener);
        bar.addView(item);
    }
}
