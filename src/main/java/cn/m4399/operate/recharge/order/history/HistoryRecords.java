/*
 * Sorts the checker's current abnormal orders into two static queues shared across the process.
 * Orders with status 2 go to pendingQueue and every other status goes to finishedQueue.
 * HistoryFragment empties the pending queue when it builds its views and calls processOrders when
 * its view is destroyed.
 */
package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.OperateManager;

import java.util.concurrent.LinkedBlockingDeque;

public abstract class HistoryRecords {

    private static final LinkedBlockingDeque pendingQueue = new LinkedBlockingDeque<>();
    private static final LinkedBlockingDeque finishedQueue = new LinkedBlockingDeque<>();

    static void clearQueue() {
        synchronized (pendingQueue) {
            pendingQueue.clear();
        }
    }

    public abstract void onOrdersChanged();

    /**
     * Does nothing when there is no checker or the store returns null. Each call appends to the
     * queues rather than replacing their contents.
     */
    static void processOrders() {
        if (getChecker() != null) {
            AbnormalOrder[] orders = getChecker().getAbnormalOrders();
            if (orders != null) {
                for (AbnormalOrder order : orders) {
                    (order.status == 2 ? pendingQueue : finishedQueue).add(order);
                }
            }
        }
    }

    private static AbnormalOrderChecker getChecker() {
        return OperateManager.instance().getChecker();
    }
}
