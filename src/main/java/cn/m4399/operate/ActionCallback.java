/*
 * Callback that hears an action's outcome as a numeric code and a message.
 */
package cn.m4399.operate;

public interface ActionCallback {
    void onResult(int code, String message);
}
