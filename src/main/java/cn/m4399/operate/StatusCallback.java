/*
 * Receives a status as a number, what, together with a text message.
 */
package cn.m4399.operate;

public interface StatusCallback {
    void onStatus(int what, String message);
}
