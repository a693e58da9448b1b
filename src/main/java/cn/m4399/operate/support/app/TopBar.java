/*
 * Fluent binder over a page's top bar. title and leftAction set existing views, while addAction
 * and rightAction inflate layouts into the actions container, appending them in call order.
 */
package cn.m4399.operate.support.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

/**
 * Binds the top bar views (layout m4399_ope_ui_top_bar) found under a page's root.
 */
public class TopBar {
    private final View root;

    public TopBar(View root) {
        this.root = root;
    }

    public TopBar title(String title) {
        ((TextView) root.findViewById(ResUtils.viewId("m4399_ope_id_top_bar_title"))).setText(title);
        return this;
    }

    public TopBar leftAction(View.OnClickListener listener) {
        root.findViewById(ResUtils.viewId("m4399_ope_id_top_bar_left")).setOnClickListener(listener);
        return this;
    }

    public TopBar addAction(int layout, View.OnClickListener listener) {
        inflate(layout).setOnClickListener(listener);
        return this;
    }

    public TopBar rightAction(int layout, Action action) {
        // The listener goes to the child with action.id inside the inflated layout, not to the
        // layout root as in addAction.
        inflate(layout).findViewById(action.id).setOnClickListener(action.listener);
        return this;
    }

    private View inflate(int layout) {
        ViewGroup actions = (ViewGroup) root.findViewById(ResUtils.viewId("m4399_ope_id_top_bar_actions"));
        // Inflated against the actions container so its layout params fit, then attached by
        // addView.
        View view = LayoutInflater.from(root.getContext()).inflate(layout, actions, false);
        actions.addView(view);
        return view;
    }

    /**
     * Pairs a view id inside a right-side action layout with its click listener.
     */
    public static class Action {
        final int id;
        final View.OnClickListener listener;

        public Action(int id, View.OnClickListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }
}
