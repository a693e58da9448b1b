/*
 * A ResultCallback that discards each result it receives.
 */
package cn.m4399.operate.aga.anti;

import cn.m4399.operate.ResultCallback;

import result.Result;

/* package */ class EmptyCallback implements ResultCallback {
    @Override
    public void onResult(Result result) {
    }
}
