/*
 * Receives an HTTP request's outcome: one method for a response, one for a RequestError.
 */
package cn.m4399.operate;

public interface ResponseCallback {
    void onSuccess(Response response);

    void onError(RequestError error);
}
