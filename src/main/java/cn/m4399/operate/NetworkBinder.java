/*
 * Adapts a network-availability listener for WifiChangeInterceptor: the first onNetworkAvailable
 * call hands the network, its callback and the stored request state to a BindNetworkTask on
 * TaskExecutor. The AtomicBoolean's getAndSet makes every later call, concurrent ones included, do
 * nothing.
 */
package cn.m4399.operate;

import android.net.ConnectivityManager;
import android.net.Network;

import java.util.concurrent.atomic.AtomicBoolean;

class NetworkBinder implements NetworkRequester.Listener {
    private final AtomicBoolean called;
    final WifiChangeInterceptor interceptor;
    final RequestContext ctx;
    final Request request;
    final ResponseCallback output;
    final NetworkRequester task;


    NetworkBinder(WifiChangeInterceptor interceptor, RequestContext ctx, Request request, ResponseCallback output, NetworkRequester task) {
        this.interceptor = interceptor;
        this.ctx = ctx;
        this.request = request;
        this.output = output;
        this.task = task;
        this.called = new AtomicBoolean(false);
    }

    @Override
    public void onNetworkAvailable(Network network, ConnectivityManager.NetworkCallback callback) {
        if (!called.getAndSet(true)) {
            // The task reads interceptor, request, output and task back from this binder.
            TaskExecutor.submit(new BindNetworkTask(this, null, ctx, network, callback));
        }
    }
}
