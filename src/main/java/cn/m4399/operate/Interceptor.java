package cn.m4399.operate;

/**
 * A step of the request chain; it passes the request on or answers output itself.
 */
public interface Interceptor {
    void intercept(Request request, ResponseCallback output, RequestContext ctx);
}
