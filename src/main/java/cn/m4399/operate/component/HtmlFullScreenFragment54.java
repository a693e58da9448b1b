package cn.m4399.operate.component;

import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The full-screen page for customer-service (sdk_54kf) links.
 */
public class HtmlFullScreenFragment54 extends HtmlFullScreenFragment {

    public static HtmlFragment.Builder builder() {
        return HtmlFragment.builder().setFragment(HtmlFullScreenFragment54.class);
    }
}
