package cn.m4399.operate;

import android.content.Context;

/**
 * What a request's interceptors share: the app context.
 */
public class RequestContext {
    public final Context context;

    public RequestContext(Context context) {
        this.context = context;
    }
}
