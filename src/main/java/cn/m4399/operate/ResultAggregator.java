/*
 * Counts down a fixed number of results and reports once: when pending reaches zero, onFinish gets
 * 0 and "success" if none failed, else 3 with the last failure's message. E.g. pending 2 with one
 * failure finishes with 3.
 */
package cn.m4399.operate;

import result.Result;

public abstract class ResultAggregator implements ResultCallback {
    int failureCount;
    int pending;
    String lastError;

    public void onResult(Result result) {
        pending -= 1;
        if (!result.isSuccess()) {
            failureCount += 1;
            lastError = result.getMessage();
        }
        if (pending == 0) {
            if (failureCount == 0) {
                onFinish(0, "success");
            } else {
                onFinish(3, lastError);
            }
        }
    }

    public ResultAggregator(int pending) {
        this.pending = pending;
    }

    protected abstract void onFinish(int code, String message);
}
