/*
 * One link in an interceptor chain: requests not needing wifi go straight to the next interceptor,
 * while others first request a network through NetworkRequester, and NetworkBinder later binds it
 * and calls forward.
 */
package cn.m4399.operate;

public class WifiChangeInterceptor implements Interceptor {
    private Interceptor next;

    public void setNext(Interceptor next) {
        this.next = next;
    }

    public void forward(Request request, final ResponseCallback output, RequestContext ctx) {
        // With no next interceptor set, nothing runs and output is never called.
        if (next != null) {
            next.intercept(request, new ResponseCallback() {
                @Override
                public void onSuccess(Response response) {
                    output.onSuccess(response);
                }

                @Override
                public void onError(RequestError error) {
                    output.onError(error);
                }
            }, ctx);
        }
    }

    @Override
    public void intercept(final Request request, final ResponseCallback output, final RequestContext ctx) {
        if (!request.requiresWifi()) {
            forward(request, output, ctx);
            return;
        }
        final NetworkRequester task = NetworkRequester.create(null);
        NetworkRequester.Listener l = new NetworkBinder(this, ctx, request, output, task);
        task.request(l);
    }


}
