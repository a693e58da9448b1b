/*
 * Base for the payment-result pages. Each subclass sets layoutId in its constructor;
 * PayStatusFragment reads it to inflate the view, and the subclass then binds that view in show.
 * The default show binds the top bar, which calls the subclass's bindEntry for extra actions, and
 * then the confirm button. The status icon, subject and details are bound only where a subclass
 * calls bindStatusView. Every bind reads the current PayResult from OperateManager instead of
 * keeping a copy.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.Overlay;
import cn.m4399.operate.OperateManager;
import cn.m4399.operate.PayPage;
import cn.m4399.operate.PayResult;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.TopBar;

abstract class PayStatusBase {

    /**
     * Layout resource to inflate. It stays 0 until a subclass constructor sets it.
     */
    int layoutId;

    // 绑定顶栏
    protected final void bindTopBar(final AbsActivity activity, View rootView) {
        final TopBar top_bar = new TopBar(rootView);
        top_bar.title(ResUtils.string("m4399_ope_pay_status"))
                .leftAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });

        // 由子类绑定
        bindEntry(activity, top_bar);
    }

    // 绑定状态信息
    protected final void bindStatusView(View rootView) {
        PayResult data = getResult();

        ((ImageView) rootView.findViewById(ResUtils.id("m4399_ope_pay_status_ic"))).setImageResource(data.iconRes);
        TextView subject = rootView.findViewById(ResUtils.id("m4399_ope_pay_status_subject"));
        subject.setTextColor(ResUtils.color(data.colorRes));

        subject.setText(data.subject);

        bindDetails(rootView);
    }

    // 绑定详情
    protected final void bindDetails(View rootView) {
        TextView details = rootView.findViewById(ResUtils.id("m4399_ope_pay_status_details"));
        String qq = OperateManager.instance().getService().getQq();
        PayResult data = getResult();

        // Example: code 2 with a QQ string set shows the contact HTML. Code 5, or any code with an
        // empty QQ string, shows the result's own detail text.
        details.setText(data.code <= 2 && !TextUtils.isEmpty(qq) ? StringUtils.fromHtml(qq) : data.detail);
    }

    void show(AbsActivity activity, View rootView, PayPage page) {
        bindTopBar(activity, rootView);

        bindConfirmButton(activity, rootView);
    }

    abstract void bindEntry(AbsActivity activity, TopBar holder);

    protected void bindConfirmButton(final AbsActivity activity, View rootView) {
        TextView confirm = rootView.findViewById(ResUtils.id("m4399_ope_pay_view_confirm_text"));
        // Some layouts have no confirm view, and a missing one is skipped.
        if (confirm != null) {
            PayResult result = getResult();
            // Both labels lead to the same back action. Only 0 and 41, the codes that select
            // success pages, read as a return to the game.
            confirm.setText(result.code == 0 || result.code == 41
                    ? ResUtils.string("m4399_ope_pay_return_game") : ResUtils.string("m4399_ope_pay_retry"));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    protected final PayResult getResult() {
        return OperateManager.instance().getPayResult();
    }

    protected final Overlay dismissOverlay() {
        OperateManager.instance().dismissOverlay();
        return null;
    }
}
