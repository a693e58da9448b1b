/*
 * Receives the server reply, as an HttpResponse, when a request succeeds.
 */
package cn.m4399.operate.aga.anti;

public interface RequestSuccessListener {
    void onSuccess(HttpResponse response);
}
