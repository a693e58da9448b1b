package cn.m4399.operate;

/**
 * 支付状态页
 */
public interface PayPage {
    /**
     * Rebuilds the page from the current pay result.
     */
    void restart();
}
