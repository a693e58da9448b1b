/*
 * Receives the server reply, as an HttpResponse, when a request fails.
 */
package cn.m4399.operate.aga.anti;

public interface RequestErrorListener {
    void onError(HttpResponse response);
}
