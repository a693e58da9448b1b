/*
 * Runs on TaskExecutor once a network callback fires: with a network it binds the request to it
 * and forwards it down the interceptor chain, and with none it reports error 102508 to the output.
 * On both paths it then releases the callback through the requester.
 */
package cn.m4399.operate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

class BindNetworkTask extends TaskExecutor.Task {
    final Network network;
    final ConnectivityManager.NetworkCallback callback;
    final NetworkBinder binder;

    @Override
    protected void execute() {
        if (network != null) {
            Logger.log("WifiChangeInterceptor", "onAvailable");
            // Binding comes before forwarding so the next interceptor receives the bound request.
            binder.request.bindNetwork(network);
            // 转发到下一个拦截器
            binder.interceptor.forward(binder.request, binder.output, binder.ctx);
        } else {
            final RequestError error = RequestError.of(102508);
            binder.output.onError(error);
        }
        binder.task.release(callback);
    }

    BindNetworkTask(NetworkBinder binder, Context context, RequestContext ctx, Network network, ConnectivityManager.NetworkCallback callback) {
        super(context, ctx);
        this.binder = binder;
        this.network = network;
        this.callback = callback;
    }
}
