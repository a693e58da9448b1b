/*
 * Builds the display data for a pay result. The status code picks one of three keys, each resource
 * name is a fixed prefix plus that key, and ResUtils looks each name up; the detail line is the
 * same for every key.
 */
package cn.m4399.operate;

/**
 * 支付结果：状态码与按状态码取自资源的图标、颜色、标题、详情和提示
 */
public class PayResult {
    public final int code;
    public final String orderNo;
    public final int iconRes, colorRes;
    public final String subject, detail;
    public final CharSequence tips;

    PayResult(int code, String orderNo) {
        this.code = code;
        this.orderNo = orderNo;
        String key = key(code);
        // Code 2 gives the key inquiring, so the icon is the drawable
        // m4399_ope_pay_status_inquiring.
        iconRes = ResUtils.drawableId("m4399_ope_pay_status_" + key);
        colorRes = ResUtils.colorId("m4399_ope_color_pay_" + key);
        subject = ResUtils.string("m4399_ope_pay_subject_" + key);
        detail = ResUtils.format(ResUtils.string("m4399_ope_pay_detail"), orderNo);
        tips = ResUtils.string("m4399_ope_pay_tips_" + key);
    }

    /**
     * 0 和 41 为支付成功，2 为查询中，其余为支付失败
     */
    public static String key(int code) {
        return code == 0 || code == 41 ? "success" : code == 2 ? "inquiring" : "failed";
    }
}
