/*
 * Keeps one process-wide pay state: the current order's result, whether its status is being
 * queried, whether the result was handled, and an optional overlay view. setPayResult records each
 * new result in the AbnormalOrderChecker, which is created on first use. queryStatus and
 * checkStatus ask the pay server and feed a reply's code back through setPayResult, while reset
 * and notifyPayExit clear the flags and the overlay. It also holds the service contact info and
 * the coupon info. Only getChecker is synchronized.
 */
package cn.m4399.operate;

import org.json.JSONObject;

import cn.m4399.operate.recharge.order.history.AbnormalOrderChecker;
import coupon.CouponInfo;
import http.HttpRequest;
import result.Result;

/**
 * 充值管理：当前订单的支付结果与支付中状态、订单状态查询、客服信息、返券和异常订单检查
 */
public class OperateManager {
    private static final OperateManager INSTANCE = new OperateManager();

    private final Service service = new Service();
    private final CouponInfo coupons = new CouponInfo();
    /**
     * Created on the first getChecker call, because it needs AppContext's context, which is null
     * before start.
     */
    private AbnormalOrderChecker checker;
    private PayResult payResult;
    private boolean paying, handled;
    /**
     * Package-private so other classes in the package can attach the view; dismissOverlay removes
     * it and forgets it.
     */
    Overlay overlay;

    public static OperateManager instance() {
        return INSTANCE;
    }

    /**
     * Sets the current order's pay result (0 or 41 paid, 2 inquiring, other codes failed) and
     * records the order in the checker's store; PayStatusFragment then shows it.
     */
    public void setPayResult(int code, String orderNo) {
        payResult = new PayResult(code, orderNo);
        // Every new result starts unhandled, even when it is for the same order.
        handled = false;
        // AppContext must be started, because the first call creates the checker with its context.
        getChecker().recordOrder(orderNo, code);
    }

    public PayResult getPayResult() {
        return payResult;
    }

    public void markHandled(boolean handled) {
        this.handled = handled;
    }

    /**
     * 支付中：正在向服务器确认订单状态（checkStatus）
     */
    public boolean isPaying() {
        return paying;
    }

    // 复位：结束支付中状态并移除叠加视图
    public void reset() {
        paying = handled = false;
        dismissOverlay();
    }

    public void dismissOverlay() {
        if (overlay != null) {
            overlay.dismiss();
            // Cleared so that a second dismiss does nothing.
            overlay = null;
        }
    }

    // 离开支付状态页
    public void notifyPayExit() {
        // Reads payResult, so this throws NullPointerException if no result was ever set.
        Logger.info("Pay page left: order %s, code %d, handled %b", payResult.orderNo, payResult.code, handled);
        reset();
    }

    public Service getService() {
        return service;
    }

    public CouponInfo getCoupons() {
        return coupons;
    }

    public synchronized AbnormalOrderChecker getChecker() {
        if (checker == null) {
            checker = new AbnormalOrderChecker(AppContext.getContext());
        }
        return checker;
    }

    public void checkStatus(final ActionCallback callback) {
        // Set before the request is sent and stays true until the reply's callback clears it.
        paying = true;
        queryStatus(new ResultCallback() {
            @Override
            public void onResult(Result result) {
                paying = false;
                callback.onResult(result.code(), result.message());
            }
        });
    }

    /**
     * Asks the pay server for the current order's status; a reply with a code replaces the pay
     * result. The callback always hears the result, on the main thread.
     */
    public void queryStatus(final ResultCallback callback) {
        // Captured now so the reply is recorded against this order even if the current result
        // changes meanwhile. Throws NullPointerException if no result has been set yet.
        final String orderNo = payResult.orderNo;
        HttpRequest.instance().url(ApiConfig.BASE_URL).param("ac", "status").param("porder", orderNo)
                .on(PayResult.class, new ResultCallback() {
                    @Override
                    public void onResult(Result result) {
                        // Only a JSON body that has a code field changes the pay result; for
                        // example, such a reply with result.code() 2 records the order with code
                        // 2. Any other reply leaves the pay result as it is and is only passed on.
                        if (result.getData() instanceof JSONObject && ((JSONObject) result.getData()).has("code")) {
                            setPayResult(result.code(), orderNo);
                        }
                        callback.onResult(result);
                    }
                });
    }

    /**
     * 客服信息：联系QQ与系统公告（HTML）
     */
    public static class Service {
        /**
         * Empty until a request succeeds; a failed request keeps the old values.
         */
        private String qq = "", notice = "";

        /**
         * Fetches the contact and notice; the callback hears code 0 on success.
         */
        public void request(final ResultCallback callback) {
            HttpRequest.instance().url(ApiConfig.BASE_URL).param("ac", "service").on(Service.class, new ResultCallback() {
                @Override
                public void onResult(Result result) {
                    if (result.isSuccess()) {
                        // The cast requires a successful result to carry a JSONObject; optString
                        // gives an empty string for a missing key.
                        JSONObject data = (JSONObject) result.getData();
                        qq = data.optString("qq");
                        notice = data.optString("notice");
                    }
                    // Success is reported as code 0; a failure keeps the server's code and
                    // message.
                    callback.onResult(new Result(result.isSuccess() ? 0 : result.code(), result.isSuccess(), result.message()));
                }
            });
        }

        public String getQq() {
            return qq;
        }

        public String getNotice() {
            return notice;
        }
    }
}
