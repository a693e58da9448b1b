/*
 * Chooses and builds the status page for the latest pay result, and holds each page variant.
 * createStatus maps the result code and the refresh flag to one class. PayStatusFragment then
 * calls that object's show with the inflated root view and itself as the PayPage. Success variants
 * report the page, and the complex one also binds coupon progress. SuccessSketchStatus waits for a
 * status check and then restarts the page. The abnormal variants show tips and a contact line, and
 * InquiringStatus can query the result again. A restart creates a fresh fragment without
 * arguments, which passes false into createStatus.
 */
package cn.m4399.operate.recharge.status;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ActionCallback;
import cn.m4399.operate.OperateManager;
import cn.m4399.operate.PageReporter;
import cn.m4399.operate.PayPage;
import cn.m4399.operate.ProgressAnimator;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ViewDecorator;
import cn.m4399.operate.recharge.faq.FaqFragment;
import cn.m4399.operate.recharge.order.history.HistoryFragment;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.LoadingDialog;
import cn.m4399.operate.support.app.TopBar;
import coupon.CouponInfo;

import java.lang.ref.WeakReference;

import result.Result;

abstract class PayStatusFactory {
    private static WeakReference<AbsActivity> activityRef;

    private static final OperateManager sdk = OperateManager.instance();

    /**
     * 按支付结果创建对应的状态页
     */
    static PayStatusBase createStatus(boolean orderReported) {
        // Checks run in this order. 41 gives the basic success page. 0 gives the sketch page when
        // the order was reported, otherwise the complex page if coupons exist, otherwise the basic
        // page. 2 gives the inquiring page, and any other code gives the abnormal page. Only 0 and
        // 41 mark the result handled. Example: code 0, not reported, with a coupon gives
        // SuccessComplexStatus.
        int code = sdk.getPayResult().code;
        if (code == 41) {
            sdk.markHandled(true);
            return new SuccessBasicStatus();
        } else if (code == 0) {
            sdk.markHandled(true);

            if (orderReported) {
                return new SuccessSketchStatus();
            } else if (sdk.getCoupons().hasCoupon()) {
                return new SuccessComplexStatus();
            } else {
                return new SuccessBasicStatus();
            }
        } else if (code == 2) {
            return new InquiringStatus();
        } else {
            return new AbnormalStatus();
        }
    }

    private static class SuccessSketchStatus extends PayStatusBase {

        public SuccessSketchStatus() {
            layoutId = ResUtils.layout("m4399_ope_pay_status_success_fragment_sketch");
        }

        @Override
        void bindEntry(AbsActivity activity, TopBar holder) {
        }

        /**
         * Replaces the default show, so this page has a top bar and a spinner but no confirm
         * button or status text.
         */
        @Override
        void show(final AbsActivity activity, View rootView, PayPage page) {
            bindTopBar(activity, rootView);

            new PageReporter().report(activity);

            ProgressAnimator.start(rootView.findViewById(ResUtils.id("m4399_progress_circle")),
                    ResUtils.color(ResUtils.colorId("m4399_color_progress")), 0);

            // When the check calls back, whatever its code, the page restarts. The new fragment
            // has no arguments, so createStatus gets false and cannot pick this sketch page again.
            PayStatusActions.StatusAction action = new PayStatusActions.StatusAction();
            action.perform(new ActionCallback() {
                @Override
                public void onResult(int statusCode, String message) {
                    page.restart();
                }
            });
        }
    }

    private static class SuccessComplexStatus extends SuccessBasicStatus {

        public SuccessComplexStatus() {
            layoutId = ResUtils.layout("m4399_ope_pay_status_success_fragment_complex");
        }

        private void bindCouponTitle(View rootView, LinearLayout couponLayoutProgress,
                                     LinearLayout couponLayoutContinue, CouponInfo coupon) {
            TextView title_continue = rootView.findViewById(ResUtils.id
                    ("m4399_ope_pay_success_coupon_tv_title_continue"));
            // 再充值多少可获得该券
            title_continue.setText(ResUtils.format(ResUtils.string("m4399_ope_pay_coupon_continue"),
                    coupon.target - coupon.amount, coupon.title));
        }

        private void bindCouponProgress(View rootView, CouponInfo coupon, LinearLayout couponLayoutObtain, TextView
                title_obtained) {
            ProgressBar bar = rootView.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_pb"));
            // The bar's max is the target, so with the same numbers it shows 60 of 100.
            bar.setMax(coupon.target);
            bar.setProgress(coupon.amount);
            title_obtained.setText(ResUtils.format(ResUtils.string("m4399_ope_pay_coupon_obtained"), coupon.title));
        }

        private void bindCouponObtain(final AbsActivity activity, View rootView, LinearLayout couponLayout, CouponInfo coupon, TextView title) {
            RelativeLayout obtainLayout = rootView.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_rl_obtain"));
            // 已获得时显示所得券
            int visibility = coupon.obtained ? View.VISIBLE : View.GONE;
            obtainLayout.setVisibility(visibility);
            couponLayout.setVisibility(visibility);
        }

        private void bindCouponContinue(CouponInfo coupon, LinearLayout couponLayoutProgress, LinearLayout couponLayoutContinue) {
            // 未获得时显示进度与继续充值提示
            int visibility = coupon.obtained ? View.GONE : View.VISIBLE;
            couponLayoutProgress.setVisibility(visibility);
            couponLayoutContinue.setVisibility(visibility);
        }

        private void showBanner(View rootView) {
            ViewDecorator decorator = new ViewDecorator();
            decorator.decorate((ViewGroup) rootView);
        }

        private void bindCouponButton(AbsActivity activity, View rootView) {
            sdk.getCoupons().refreshCoupons();
            // The coupon button leaves for the game, like back.
            TextView button = rootView.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_btn"));
            // The label reads the obtained flag just after the refresh above. Both labels lead to
            // the same back action.
            button.setText(ResUtils.string(sdk.getCoupons().obtained ? "m4399_ope_pay_coupon_use" : "m4399_ope_pay_coupon_more"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        private void bindCouponSection(AbsActivity activity, View rootView) {
            sdk.getCoupons().refreshCoupons();

            TextView title_obtained = rootView.findViewById(ResUtils.id
                    ("m4399_ope_pay_success_coupon_tv_title_obtained"));
            LinearLayout progress = rootView.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_progress"));
            LinearLayout couponLayoutObtain = rootView.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_obtained_title_container"));
            LinearLayout couponLayoutContinue = rootView.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_continue_title_container"));

            activityRef = new WeakReference<>(activity);
            CouponInfo coupon = sdk.getCoupons();

            bindCouponProgress(rootView, coupon, couponLayoutObtain, title_obtained);
            bindCouponTitle(rootView, progress, couponLayoutContinue, coupon);
            bindCouponContinue(coupon, progress, couponLayoutContinue);
            bindCouponObtain(activity, rootView, couponLayoutObtain, coupon, title_obtained);

            rootView.findViewById(ResUtils.id("m4399_ope_pay_success_coupon_ll_parent"));
        }

        @Override
        void show(AbsActivity activity, View rootView, PayPage page) {
            // Runs the basic success show first (top bar, confirm button, report and status view),
            // then adds the coupon section, the banner and the button.
            super.show(activity, rootView, page);

            bindCouponSection(activity, rootView);

            showBanner(rootView);

            bindCouponButton(activity, rootView);
        }
    }

    private static class SuccessBasicStatus extends PayStatusBase {

        public SuccessBasicStatus() {
            layoutId = ResUtils.layout("m4399_ope_pay_status_success_fragment_basic");
        }

        @Override
        void bindEntry(AbsActivity activity, TopBar holder) {
        }

        @Override
        void show(AbsActivity activity, View rootView, PayPage page) {
            super.show(activity, rootView, page);

            new PageReporter().report(activity);

            bindStatusView(rootView);
        }
    }

    private static abstract class AbnormalBaseStatus extends PayStatusBase {

        public AbnormalBaseStatus() {
            layoutId = ResUtils.layout("m4399_ope_pay_status_abnormal_fragment");
        }

        private void clearActionBar(View rootView) {
            dismissOverlay();
        }

        private void bindContactQq(AbsActivity activity, View rootView) {
            TextView contactQQ = rootView.findViewById(ResUtils.id
                    ("m4399_ope_pay_status_contact_qq"));
            // The QQ line is filled only when the request calls back, from the service's current
            // QQ string.
            sdk.reset();
            // 取客服信息后绑定联系方式
            sdk.getService().request(new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    contactQQ.setText(StringUtils.fromHtml(sdk.getService().getQq()));
                }
            });
        }

        // 绑定提示：优先显示系统公告，否则显示结果提示，都没有则隐藏
        protected void bindTips(View rootView) {
            CharSequence tips = getResult().tips;

            String noticeSystem = sdk.getService().getNotice();
            // Example: a non-empty system notice wins even when the result has tips. With neither,
            // the whole tips container is hidden.
            if (!TextUtils.isEmpty(noticeSystem)) {
                ((TextView) rootView.findViewById(ResUtils.id("m4399_ope_pay_status_tips"))).setText(StringUtils.fromHtml(noticeSystem));
            } else if (!TextUtils.isEmpty(tips)) {
                ((TextView) rootView.findViewById(ResUtils.id("m4399_ope_pay_status_tips"))).setText(tips);
            } else {
                rootView.findViewById(ResUtils.id("m4399_ope_pay_status_tips_container")).setVisibility(View.GONE);
            }
        }

        @Override
        void show(AbsActivity activity, View rootView, PayPage page) {
            // The base show binds the top bar and the confirm button. The status view, overlay
            // dismissal, tips and contact line follow in that order.
            super.show(activity, rootView, page);

            bindStatusView(rootView);

            clearActionBar(rootView);

            bindTips(rootView);

            bindContactQq(activity, rootView);
        }

    }

    private static class AbnormalStatus extends AbnormalBaseStatus {

        @Override
        void bindEntry(final AbsActivity activity, TopBar holder) {
            holder.addAction(ResUtils.layout("m4399_ope_pay_faq_entry_long"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FaqFragment.openFaq(activity);
                }
            });
        }

        @Override
        void show(AbsActivity activity, View rootView, PayPage page) {
            super.show(activity, rootView, page);

            PayStatusActions.StatusQuery action = new PayStatusActions.StatusQuery();
            action.query(new ActionCallback() {
                @Override
                public void onResult(int statusCode, String message) {
                    // This is a second service request. On code 0 the tips are bound again, so a
                    // system notice that arrives now replaces the result's tips.
                    if (statusCode == 0) {
                        bindTips(rootView);
                    }
                }
            });
        }
    }

    static class InquiringStatus extends AbnormalBaseStatus {

        /**
         * Guards against overlapping queries. It is cleared only when the callback arrives.
         */
        private boolean querying;

        @Override
        void bindEntry(final AbsActivity activity, TopBar holder) {
            holder.addAction(ResUtils.layout("m4399_ope_pay_hitory_entry"),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.pushFragment(new HistoryFragment(), true);
                        }
                    });
        }

        void queryPayResult(Activity activity, final PayPage page) {
            // Skips when a query is already running or a payment is in progress.
            if (querying || sdk.isPaying()) {
                return;
            }

            querying = true;

            final LoadingDialog dialog = LoadingDialog.show(activity, ResUtils.string("m4399_ope_pay_inquiring"));

            PayStatusActions.ErrorStatusAction action = new PayStatusActions.ErrorStatusAction();
            action.perform(new ActionCallback() {
                @Override
                public void onResult(int statusCode, String message) {
                    querying = false;
                    dialog.dismiss();

                    // 不再是查询中状态时重建页面
                    if (sdk.getPayResult().code != 2) {
                        page.restart();
                    }
                }
            });
        }
    }
}
