package cn.m4399.operate;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts the service's system notice on a page as a banner; the manager dismisses it as its overlay.
 */
public class ViewDecorator {
    public void decorate(ViewGroup root) {
        String notice = OperateManager.instance().getService().getNotice();
        if (!TextUtils.isEmpty(notice)) {
            TextView banner = new TextView(root.getContext());
            banner.setText(StringUtils.fromHtml(notice));
            root.addView(banner);
            OperateManager.instance().dismissOverlay();
            OperateManager.instance().overlay = new Overlay(banner);
        }
    }
}
