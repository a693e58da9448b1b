/*
 * Hosts the payment status page. prepare picks a PayStatusBase through PayStatusFactory,
 * getLayoutId inflates that page's layout, and initViews lets the page bind itself with this
 * fragment as its PayPage. The page object calls restart to swap in a fresh fragment once the
 * result changes. onResume queries the result again for the inquiring page when the arguments
 * asked for a refresh.
 */
package cn.m4399.operate.recharge.status;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import cn.m4399.operate.OperateManager;
import cn.m4399.operate.PayPage;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.component.OperateFragment;
import cn.m4399.operate.support.app.AbsActivity;

public class PayStatusFragment extends OperateFragment implements PayPage {

    PayStatusBase statusView;
    private boolean needRefresh;

    @Override
    protected int getLayoutId() {
        return statusView.layoutId;
    }

    @Override
    protected boolean prepare() {
        // 支付中，不能复位操作
        if (OperateManager.instance().isPaying()) {
            // While a payment is in progress the page is not prepared, so no status object is
            // created.
            return false;
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The flag controls two things. It is passed to createStatus, where true selects the
            // sketch page for code 0, and it enables the repeat query in onResume. Missing
            // arguments count as false.
            needRefresh = bundle.getBoolean("PayStatusFragment.KEY_NEED_REFRESH", false);
        } else {
            needRefresh = false;
        }

        statusView = PayStatusFactory.createStatus(needRefresh);
        return super.prepare();
    }

    @Override
    protected void initViews() {
        statusView.show((AbsActivity) getActivity(), rootView, this);
    }

    @Override
    public void onExit() {
        OperateManager.instance().notifyPayExit();
    }

    @Override
    public boolean onBackPressed() {
        finishPage();
        // Returning true marks the back press as handled here after the page is closed.
        return true;
    }

    @Override
    public void restart() {
        AbsActivity activity = (AbsActivity) getActivity();
        // A detached fragment has no activity, and then the restart does nothing.
        if (activity != null) {
            // The replacement has no arguments, so its needRefresh is false.
            // commitAllowingStateLoss lets the swap go through even after the activity's state has
            // been saved.
            activity.getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(ResUtils.id("m4399_ope_fragment_container"), new PayStatusFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 已有根视图时直接复用
        return rootView != null ? rootView : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 查询中状态需要刷新订单结果
        if (needRefresh && statusView instanceof PayStatusFactory.InquiringStatus) {
            ((PayStatusFactory.InquiringStatus) statusView).queryPayResult(getActivity(), this);
        }
    }
}
