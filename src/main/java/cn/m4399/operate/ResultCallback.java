/*
 * Single callback that receives a finished operation's Result, as login and task dispatch use it.
 */
package cn.m4399.operate;

import result.Result;

public interface ResultCallback {
    void onResult(Result result);
}
