/*
 * Shows the abnormal order list and lets the user re-run the check through a refresh icon, which
 * is then locked for a short countdown. Each onResume and each refresh tap runs loadHistory.
 * loadHistory asks the shared AbnormalOrderChecker to upload unresolved orders and, once the
 * checker reports, fills the list from the store. RefreshCountdown swaps the icon for a ticking
 * text while a refresh cools down. loadHistory uses refresher, which initViews creates.
 * onDestroyView stops pending ticks and hands the orders to HistoryRecords.
 */
package cn.m4399.operate.recharge.order.history;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.OperateManager;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.Tracker;
import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.support.app.LoadingDialog;
import cn.m4399.operate.support.app.TopBar;

/**
 * 订单历史
 */
public class HistoryFragment extends AbsFullScreenFragment {

    RefreshCountdown refresher;

    // 加载数据
    private void loadHistory() {
        // 显示加载提示
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), ResUtils
                .string("m4399_ope_pay_history_refresh_process"));

        // 隐藏刷新图标和显示提示文字
        refresher.setRefreshing(false);

        AbnormalOrderChecker dataSource = OperateManager.instance().getChecker();
        // 隐藏列表
        setViewVisible(ResUtils.id("m4399_ope_pay_history_record_list"), false);

        // 无数据可显示
        if (dataSource == null) {
            loadingDialog.dismiss();
            // Without a checker there is nothing to list, so the page closes instead of showing an
            // empty list.
            finishPage();
            return;
        } else {
            dataSource.checkAbnormal(new AbnormalOrderChecker.AbnormalListener() {
                @Override
                public void onChecked(int count) {
                    // Runs on the main thread through the checker's handler. The count is not
                    // used. The rows come from a fresh read of the store after the uploads have
                    // updated it, and each is shown by its toString in simple_list_item_1.
                    loadingDialog.dismiss();
                    ((ListView) findView(ResUtils.id("m4399_ope_pay_history_record_list"))).setAdapter(new ArrayAdapter<>(
                            rootView.getContext(), android.R.layout.simple_list_item_1, dataSource.getAbnormalOrders()));
                    setViewVisible(ResUtils.id("m4399_ope_pay_history_record_list"), true);
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return ResUtils.layout("m4399_ope_pay_history_fragment");
    }

    @Override
    protected void initViews() {
        new TopBar(rootView)
                .title(ResUtils.string("m4399_ope_pay_history_title"))
                .leftAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBack();
                    }
                })
                .rightAction(ResUtils.layout("m4399_ope_pay_history_fragment_tools"),
                        new TopBar.Action(ResUtils.id("m4399_ope_pay_history_refresh_iv"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadHistory();
                                    }
                                }));

        // 清空
        HistoryRecords.clearQueue();

        refresher = new RefreshCountdown();

        Tracker.record(103);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued countdown ticks so the handler does not touch views of a destroyed layout.
        refresher.handler.removeCallbacksAndMessages(null);
        HistoryRecords.processOrders();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    /**
     * 刷新时间递减
     */
    private class RefreshCountdown {

        /**
         * Seconds left before the refresh icon returns. 0 means a refresh is allowed.
         */
        private int countdown = 0;
        private final TextView tipView;
        private final ImageView refreshIcon;

        RefreshCountdown() {
            tipView = (TextView) findView(ResUtils.id("m4399_ope_pay_history_refresh_tv"));
            refreshIcon = (ImageView) findView(ResUtils.id("m4399_ope_pay_history_refresh_iv"));
        }

        /**
         * Created without an explicit looper, so it uses the looper of the thread that builds the
         * fragment's views.
         */
        final private Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Trace from setRefreshing(false): the ticks show 5, 4, 3, 2 and 1 one
                        // second apart. The tick after showing 1 finds 0 and restores the icon,
                        // about five seconds after the tap.
                        if (countdown > 0) {
                            tipView.setText(ResUtils.format(
                                    ResUtils.string("m4399_ope_pay_history_refresh_remain_time"), countdown));
                            --countdown;

                            // 每秒递减一次
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            setRefreshing(true);
                        }
                        break;
                }

                return false;
            }
        });

        /**
         * Passing true shows the icon and sets the count to 0. Passing false hides the icon, sets
         * the count to 5 and posts a tick in place of any tick already queued.
         */
        void setRefreshing(boolean clear) {
            // The tip text is enabled only in the idle state.
            tipView.setEnabled(clear);

            if (clear) {
                refreshIcon.setVisibility(View.VISIBLE);
                tipView.setVisibility(View.GONE);
                countdown = 0;
            } else {
                tipView.setVisibility(View.VISIBLE);
                refreshIcon.setVisibility(View.GONE);
                countdown = 5;
                // Removing any queued tick first keeps a single chain of ticks. A new load during
                // a countdown therefore restarts at 5 instead of running two chains that count
                // twice as fast.
                handler.removeMessages(0);
                handler.sendEmptyMessage(0);
            }
        }
    }
}
