/*
 * Keeps a local store of orders, checks the unresolved ones by uploading each to the order-upload
 * API, and reports back on the main thread. recordOrder and updateOrder write to OrderStore and
 * getAbnormalOrders reads it. checkAbnormal queries the store and hands one upload per order to
 * AppContext's executor. All store access goes through one static lock, so every instance in the
 * process shares it. Results reach the caller only as message 1 on a main-looper handler, whose
 * arg1 becomes the count passed to AbnormalListener.onChecked.
 */
package cn.m4399.operate.recharge.order.history;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.operate.Api;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResponseValidator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import http.HttpRequest;

import org.json.JSONObject;

/**
 * 异常订单检查
 */
public class AbnormalOrderChecker {

    private OrderStore orderStore;
    private Handler handler;
    /**
     * Because it is static, store calls from all checker instances and from upload tasks on
     * executor threads are serialized together.
     */
    private final static Object lock = new Object();

    public AbnormalOrderChecker(Context context) {
        orderStore = new OrderStore(context);
        // Bound to the main looper, so onChecked runs on the UI thread whichever thread sends the
        // message. The callback reads only arg1 and obj, not the message code.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ((AbnormalListener) msg.obj).onChecked(msg.arg1);
                return true;
            }
        });
    }

    // 记录订单
    public void recordOrder(String orderNo, int orderStatus) {
        synchronized (lock) {
            orderStore.insert(orderNo, orderStatus);
        }
    }

    // 刷新状态
    public void updateOrder(String orderNo, int flagIndex, int orderStatus) {
        synchronized (lock) {
            orderStore.update(orderNo, flagIndex, orderStatus);
        }
    }

    AbnormalOrder[] getAbnormalOrders() {
        synchronized (lock) {
            return orderStore.getAll();
        }
    }


    /**
     * The handler gets message 1, with arg1 set to the number of orders sent for upload and this
     * call's listener as its object.
     */
    void checkAbnormal(AbnormalListener listener) {
        synchronized (lock) {
            AbnormalOrder[] data = orderStore.queryAbnormal(2);
            if (data == null || data.length == 0) {
                // With nothing to check, the listener is still called with count 0, so a caller
                // waiting on it, such as a loading dialog, always hears back.
                handler.obtainMessage(1, 0, 0, listener).sendToTarget();
                return;
            }

            final int count = data.length;

            Logger.info("Found abnormal order: %d", data.length);
            // The wait happens on a new thread, so the caller is not blocked and the lock is
            // released once the query returns. Upload tasks need that lock again for updateOrder.
            new Thread() {
                @Override
                public void run() {
                    CountDownLatch counter = new CountDownLatch(count);

                    Executor executor = AppContext.executor();

                    // 并发上传每个异常订单，全部完成后通知
                    for (AbnormalOrder order : data) {
                        executor.execute(new OrderUploadTask(order, counter));
                    }

                    try {
                        // Example: with 3 orders the latch starts at 3 and opens after all three
                        // tasks count down, whether or not each upload succeeded.
                        counter.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Sent in finally, so an interruption still reports. The count is the
                        // number of orders sent, not the number accepted: 3 sent with 1 accepted
                        // still gives onChecked(3).
                        handler.obtainMessage(1, count, 0, listener).sendToTarget();
                    }
                }
            }.start();
        }
    }

    /**
     * Listener by HistoryFragment
     */
    public interface AbnormalListener {
        // count: the number of abnormal orders sent for upload
        void onChecked(int count);
    }

    private class OrderUploadTask implements Runnable {
        private AbnormalOrder order;
        private final CountDownLatch latch;

        OrderUploadTask(AbnormalOrder order, CountDownLatch counter) {
            this.order = order;
            this.latch = counter;
        }

        @Override
        public void run() {
            try {
                JSONObject data = HttpRequest.builder()
                        .url(Api.ORDER_UPLOAD)
                        .param("ac", "display")
                        .param("porder", order.orderNo)
                        .sync().getJson();

                ResponseValidator validator = new ResponseValidator();
                // Only a response the validator accepts marks the order as done. The in-memory
                // copy gets status 0, and the store is updated through updateOrder, which takes
                // the shared lock.
                if (validator.expect("success", "stat").expect(1, "upstat").validate(data)) {
                    order.status = 0;
                    updateOrder(order.orderNo, 0, 9);
                }
            } finally {
                // Counted down in finally so that an exception from the request still releases the
                // latch. Without this, the waiting thread would never report.
                latch.countDown();
            }
        }
    }
}
