/*
 * Keeps the latest balance lookup: BalanceResponse turns a JSON reply's "stat" into a status code
 * and, on success, a balance with a five-minute expiry, while reset swaps in a fresh instance with
 * balance -1 and expireAt 0.
 */
package cn.m4399.operate;

import org.json.JSONObject;

class BalanceCache {
    private BalanceResponse state = new BalanceResponse();

    void reset() {
        state = new BalanceResponse();
    }

    static class BalanceResponse implements ResponseParser {
        double balance = -1.0;
        long expireAt;
        // 0 成功，1 请求异常，2 失败
        int status;


        @Override
        public boolean isSuccess(int type, JSONObject jb) {
            // A missing "stat" counts as "error", so only the two values below pass.
            final String stat = jb.optString("stat", "error");
            return "request_unusual".equals(stat) || "success".equals(stat);
        }

        @Override
        public void parse(JSONObject jb) {
            final String stat = jb.optString("stat", "error");
            if ("success".equals(stat)) {
                status = 0;
                final JSONObject amount = jb.optJSONObject("amount");
                // A success reply with no "amount" object gives 0, while an amount object lacking
                // the key gives -1.
                balance = amount != null ? amount.optDouble("u_avallable_amount", -1) : 0f;
                // Expires 5 * 60 * 1000 = 300000 ms after parsing.
                expireAt = System.currentTimeMillis() + 5 * 60 * 1000;
            } else {
                status = "request_unusual".equals(stat) ?
                        1 : 2;
            }
        }
    }
}
