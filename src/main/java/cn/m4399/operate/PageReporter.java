/*
 * Logs the current pay result's order and code together with the class name of the showing
 * activity; throws NullPointerException if no pay result was set.
 */
package cn.m4399.operate;

import android.app.Activity;

/**
 * 上报支付状态页的展示
 */
public class PageReporter {
    public void report(Activity activity) {
        PayResult result = OperateManager.instance().getPayResult();
        Logger.info("Pay page shown in %s: order %s, code %d", activity.getClass().getSimpleName(), result.orderNo, result.code);
    }
}
