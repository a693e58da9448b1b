/*
 * Row read from the order store and rendered for the history list by toString.
 */
package cn.m4399.operate.recharge.order.history;

import cn.m4399.operate.PayResult;
import cn.m4399.operate.ResUtils;

/**
 * 订单记录：订单号与状态（同支付结果码，9 为已上报）
 */
class AbnormalOrder {
    final String orderNo;
    int status;

    AbnormalOrder(String orderNo, int status) {
        this.orderNo = orderNo;
        this.status = status;
    }

    // 列表中显示的文字
    @Override
    public String toString() {
        return ResUtils.format(ResUtils.string("m4399_ope_pay_history_item"), orderNo,
                ResUtils.string("m4399_ope_pay_subject_" + (status == 9 ? "uploaded" : PayResult.key(status))));
    }
}
