/*
 * Robolectric tests of the payment result, help and order-history pages, each shown in
 * OperateActivity and served by the test server. A test sets the operate manager's pay result and
 * then opens PayStatusFragment; the code chosen decides which page is shown and whether the server
 * is asked for the order status. setUp starts the SDK and sets the coupon target to 0, so a coupon
 * shows only where a test sets one. Results are read from the fragment in the page container and
 * from the server's request log; the history test also reads the order database and the static
 * queues by reflection.
 */
package cn.m4399.operate.recharge;

import static cn.m4399.operate.ResUtils.id;
import static cn.m4399.operate.TestSdk.await;
import static cn.m4399.operate.TestSdk.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;

import cn.m4399.operate.OperateManager;
import cn.m4399.operate.TestSdk;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.recharge.order.history.AbnormalOrderChecker;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.recharge.order.history.HistoryRecords;
import cn.m4399.operate.recharge.status.PayStatusFragment;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.app.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class RechargeJobsTest {
    private final OperateManager sdk = OperateManager.instance();
    private FragmentActivity game;

    @Before
    public void setUp() throws Exception {
        game = TestSdk.start();
        // A target of 0 keeps the coupon progress off the success page.
        sdk.getCoupons().target = 0;
    }

    private ActivityController<OperateActivity> open(Class<? extends Fragment> page, Bundle args) {
        HtmlFragment.builder().setFragment(page).setArguments(args).start(game, OperateActivity.class);
        return Robolectric.buildActivity(OperateActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /**
     * Sets the result first, since the page reads it when it is built; refresh asks the page to
     * query the order status.
     */
    private ActivityController<OperateActivity> pay(int code, String order, boolean refresh) {
        sdk.setPayResult(code, order);
        Bundle args = new Bundle();
        args.putBoolean("PayStatusFragment.KEY_NEED_REFRESH", refresh);
        return open(PayStatusFragment.class, args);
    }

    private static Fragment top(FragmentActivity a) {
        // The fragment in the container; it is replaced when the page changes, so tests compare
        // instances.
        return a.getSupportFragmentManager().findFragmentById(id("m4399_ope_fragment_container"));
    }

    private static String text(FragmentActivity a, String view) {
        return ((TextView) top(a).getView().findViewById(id(view))).getText().toString();
    }

    /**
     * True if any pay request with this ac and porder reached the server.
     */
    private static boolean asked(String ac, String order) {
        for (Map<String, String> r : server.requests) {
            if (ac.equals(r.get("ac")) && order.equals(r.get("porder"))) return true;
        }
        return false;
    }

    private static View entry(FragmentActivity a) {
        ViewGroup actions = top(a).getView().findViewById(id("m4399_ope_id_top_bar_actions"));
        // The last action in the top bar, which these pages use as their entry to other pages.
        return actions.getChildAt(actions.getChildCount() - 1);
    }

    @Test
    public void inquiringPageQueriesOnResumeAndRebuildsOncePaid() throws Exception {
        // Code 2 with refresh opens the inquiring page.
        ActivityController<OperateActivity> c = pay(2, "i2", true);
        OperateActivity a = c.get();
        Fragment inquiring = top(a);
        assertEquals("订单查询中", text(a, "m4399_ope_pay_status_subject"));
        assertEquals("订单记录", ((TextView) entry(a)).getText().toString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        // The query runs behind the loading dialog; once it closes, the unpaid reply has left the
        // same fragment in place.
        await(() -> !loading.isShowing());
        assertTrue(asked("status", "i2"));
        assertSame(inquiring, top(a));

        server.markPaid("i2");
        // Resuming queries again; the paid reply replaces the fragment with the success page.
        c.pause().resume();
        await(() -> top(a) != inquiring);
        assertEquals("支付成功", text(a, "m4399_ope_pay_status_subject"));
        top(a).getView().findViewById(id("m4399_ope_pay_view_confirm_text")).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pageChosenPerCode() throws Exception {
        server.serviceQq = "QQ 800";
        server.notice = "<b>维护中</b>";
        // Code 5 gives the failure page, whose tips and contact fill in later from the server's
        // service reply.
        OperateActivity a = pay(5, "a5", false).get();
        assertEquals("支付失败", text(a, "m4399_ope_pay_status_subject"));
        assertEquals("订单号：a5", text(a, "m4399_ope_pay_status_details"));
        // The notice is shown with its HTML tags stripped.
        await(() -> text(a, "m4399_ope_pay_status_tips").equals("维护中"));
        await(() -> text(a, "m4399_ope_pay_status_contact_qq").equals("QQ 800"));
        entry(a).performClick();
        // The entry opens the help page in a new activity, named by the fragment extra.
        assertEquals(FaqFragment.class.getName(), shadowOf(a).getNextStartedActivity().getStringExtra("AbsActivity.fragment"));

        sdk.getCoupons().title = "满减券";
        sdk.getCoupons().amount = 30;
        sdk.getCoupons().target = 50;
        // Amount 30 of target 50 fills the bar to 30 of 50 and asks for 50 - 30 = 20 more.
        OperateActivity b = pay(0, "c0", false).get();
        ViewGroup root = (ViewGroup) top(b).getView();
        ProgressBar bar = root.findViewById(id("m4399_ope_pay_success_coupon_pb"));
        assertEquals(50, bar.getMax());
        assertEquals(30, bar.getProgress());
        assertEquals("再充值20元可获得满减券", text(b, "m4399_ope_pay_success_coupon_tv_title_continue"));
        assertEquals(View.GONE, root.findViewById(id("m4399_ope_pay_success_coupon_rl_obtain")).getVisibility());
        assertEquals("继续充值", text(b, "m4399_ope_pay_success_coupon_btn"));
        int views = root.getChildCount();
        // Back finishes the page and takes one view out of the root.
        b.onBackPressed();
        assertTrue(b.isFinishing());
        assertEquals(views - 1, root.getChildCount());
        // Cleared so later pages get an empty notice and contact.
        server.notice = server.serviceQq = "";

        OperateActivity d = pay(41, "b41", true).get();
        assertEquals("返回游戏", text(d, "m4399_ope_pay_view_confirm_text"));
        // Code 41 is not queried even with refresh set.
        assertFalse(asked("status", "b41"));

        server.markPaid("s0");
        OperateActivity s = pay(0, "s0", true).get();
        // When the status query returns paid, the page is rebuilt without arguments.
        await(() -> top(s).getArguments() == null);
        assertTrue(asked("status", "s0"));
        assertEquals("支付成功", text(s, "m4399_ope_pay_status_subject"));
    }

    @Test
    public void faqOpensInHostAndPushesHistory() throws Exception {
        FaqFragment.openFaq(Robolectric.buildActivity(OperateActivity.class).setup().get());
        // The help page's intent is taken from the recorded started activities.
        OperateActivity a = Robolectric.buildActivity(OperateActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        assertTrue(top(a) instanceof FaqFragment);
        assertEquals("帮助中心", text(a, "m4399_ope_id_top_bar_title"));
        entry(a).performClick();
        await(() -> top(a) instanceof HistoryFragment && !ShadowDialog.getLatestDialog().isShowing());
        // The history page is pushed on the back stack, so back returns to the help page.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void historyUploadsAbnormalOrdersAndListsThem() throws Exception {
        // The code 0 order and the code 2 order both become history records.
        sdk.setPayResult(0, "h0");
        sdk.setPayResult(2, "h2");
        ActivityController<OperateActivity> c;
        Dialog loading;
        // Uploads wait for this lock, so the page resumes again while its first load runs.
        synchronized (ReflectionHelpers.getStaticField(AbnormalOrderChecker.class, "lock")) {
            c = open(HistoryFragment.class, null);
            loading = ShadowDialog.getLatestDialog();
            c.pause().resume();
        }
        OperateActivity a = c.get();
        assertTrue(loading instanceof LoadingDialog);
        ListView list = top(a).getView().findViewById(id("m4399_ope_pay_history_record_list"));
        // The wait also covers the second load started by the extra resume.
        await(() -> list.getVisibility() == View.VISIBLE && !loading.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
        // Only the order with code 2 is uploaded for checking; the paid one is not.
        assertTrue(asked("display", "h2"));
        assertFalse(asked("display", "h0"));
        String shown = "";
        for (int i = 0; i < list.getCount(); i++) shown += list.getItemAtPosition(i) + "\n";
        assertTrue(shown, shown.contains("h2　已提交核查\n") && shown.contains("h0　支付成功\n"));
        Field store = sdk.getChecker().getClass().getDeclaredField("orderStore");
        store.setAccessible(true);
        // The uploaded order's row in the store now holds flag 1 and status 9.
        Cursor row = ((SQLiteOpenHelper) store.get(sdk.getChecker())).getReadableDatabase()
                .rawQuery("SELECT flag, status FROM orders WHERE order_no = 'h2'", null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        assertEquals(9, row.getInt(1));
        row.close();

        // Refresh is locked for 5 seconds; 6 seconds later its icon is visible.
        assertEquals("5秒后可刷新", text(a, "m4399_ope_pay_history_refresh_tv"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, top(a).getView().findViewById(id("m4399_ope_pay_history_refresh_iv")).getVisibility());

        sdk.setPayResult(2, "p2");
        // On destroy the new code 2 order waits in the pending queue, while the checked one has
        // moved to the finished queue.
        c.pause().stop().destroy();
        assertTrue(queue("pendingQueue").toString().contains("p2"));
        assertFalse(queue("pendingQueue").toString().contains("h2"));
        assertTrue(queue("finishedQueue").toString().contains("h2"));
    }

    private static Collection<?> queue(String name) throws Exception {
        // Both queues are static fields, read by reflection from no instance.
        Field f = HistoryRecords.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Collection<?>) f.get(null);
    }
}
