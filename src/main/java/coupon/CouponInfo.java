/*
 * Recharge-coupon progress; refreshCoupons sets obtained once the amount reaches a positive
 * target.
 */
package coupon;

/**
 * 充值返券：券名、已充值金额、获得该券所需金额及是否已获得
 */
public class CouponInfo {
    public String title;
    public int amount;
    public int target;
    public boolean obtained;

    public boolean hasCoupon() {
        return target > 0;
    }

    // 按已充值金额刷新获得状态
    public void refreshCoupons() {
        // Target 0 means there is no coupon, so obtained stays false: amount 50 with target 0
        // gives false, and with target 50 gives true.
        obtained = hasCoupon() && amount >= target;
    }
}
