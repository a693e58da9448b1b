/*
 * Opens the payment help page as a full-screen HTML fragment and adds an order-history entry to
 * its top bar. openFaq clears the HTML cache and resets the OperateManager before it starts the
 * page inside OperateActivity, with the title and URL read from string resources.
 */
package cn.m4399.operate.recharge.faq;

import android.view.View;

import cn.m4399.operate.OperateManager;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.HtmlFragment;

/**
 * 帮助中心
 */
public class FaqFragment extends HtmlFullScreenFragment {

    public static void openFaq(AbsActivity activity) {
        HtmlFragment.clearCache();
        OperateManager.instance().reset();
        // Setting FaqFragment as the page class is what puts the history entry on the help page
        // when it is opened this way.
        HtmlFragment.builder().setFragment(FaqFragment.class).setTitle(ResUtils.string("m4399_ope_pay_faq_title"))
                .setUrl(ResUtils.string("m4399_ope_pay_faq_url")).start(activity, OperateActivity.class);
    }

    // 绑定组件
    @Override
    protected void initViews() {
        super.initViews();

        // 订单历史入口
        topBar.addAction(ResUtils.layout("m4399_ope_pay_hitory_entry"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushFragment(new HistoryFragment(), true);
            }
        });
    }
}
