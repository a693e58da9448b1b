/*
 * Holds one view laid over a page. Dismissing it removes the view from its current parent, or does
 * nothing if the view has none.
 */
package cn.m4399.operate;

import android.view.View;
import android.view.ViewGroup;

/**
 * 叠加在页面上的视图（如公告横幅）
 */
public class Overlay {
    private final View view;

    Overlay(View view) {
        this.view = view;
    }

    void dismiss() {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
    }
}
