/*
 * Constant holder for one intent action name shared by the sender and its receivers.
 */
package cn.m4399.operate.aga.anti;

public interface AntiActions {
    /**
     * 防沉迷状态变化（实名完成）的广播
     */
    String ACTION_ANTI_ADDICTION = "cn.m4399.operate.action.ANTI_ADDICTION";
}
