/*
 * Builds a request from a url and ordered form parameters, then runs it through a chain that
 * starts at a WifiChangeInterceptor and ends at CONNECT, which performs the HTTP exchange. sync
 * blocks the calling thread until a reply or twice the timeout. on and request go through async,
 * which runs the chain on the AppContext executor and posts the outcome to the main looper. on
 * turns a JSON reply into a Result, while request hands the reply to the success or error
 * listener.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.HttpResult;
import cn.m4399.operate.Interceptor;
import cn.m4399.operate.Request;
import cn.m4399.operate.RequestContext;
import cn.m4399.operate.RequestError;
import cn.m4399.operate.Response;
import cn.m4399.operate.ResponseCallback;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.WifiChangeInterceptor;
import cn.m4399.operate.aga.anti.HttpResponse;
import cn.m4399.operate.aga.anti.RequestErrorListener;
import cn.m4399.operate.aga.anti.RequestSuccessListener;
import result.Result;

/**
 * The SDK's HTTP client. Each request goes through the interceptor chain: WifiChangeInterceptor,
 * then the step that opens the connection. When the system property operate.server is set (such
 * as http://127.0.0.1:8080), it replaces the scheme and host of every URL.
 */
public class HttpRequest {
    /**
     * 15 seconds, used for both connect and read; sync waits twice this.
     */
    private static final int TIMEOUT_MS = 15 * 1000;

    private String url;
    /**
     * Insertion order is kept, so the form body lists parameters in the order param was called; a
     * repeated key keeps its first position but takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private JSONObject json;
    private RequestErrorListener errorListener;
    private RequestSuccessListener successListener;

    /**
     * Each of these factories returns a fresh request; none is shared.
     */
    public static HttpRequest instance() {
        return new HttpRequest();
    }

    public static HttpRequest builder() {
        return new HttpRequest();
    }

    public static HttpRequest newRequest() {
        return new HttpRequest();
    }

    public HttpRequest url(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest param(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * Sends the request and waits for it; getJson() then gives the reply, or null on failure.
     */
    public HttpRequest sync() {
        // One count, so whichever callback fires releases the wait.
        final CountDownLatch done = new CountDownLatch(1);
        // execute is called directly, not through the executor, so the chain starts on the
        // caller's thread.
        execute(new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                json = response.json();
                done.countDown();
            }

            @Override
            public void onError(RequestError error) {
                // Errors leave json unchanged, which is null for a fresh request; that null is how
                // getJson signals failure.
                done.countDown();
            }
        });
        try {
            // The wait ends after 30 seconds even if no callback came, and json is then still
            // null.
            done.await(2 * TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see the interruption; the request
            // returns as it stands.
            Thread.currentThread().interrupt();
        }
        return this;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Sends the request in the background; the callback hears a Result on the main thread. The
     * reply's "code" (or 200 for a "stat" of success) is the result's code, 100 to 299 succeed,
     * and its data is the reply's "result", or the whole reply when it has none.
     */
    public void on(final Class<?> event, final ResultCallback callback) {
        async(new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                JSONObject reply = response.json();
                // A non-JSON body on a 2xx status becomes a failed Result carrying the HTTP status
                // code.
                if (reply == null) {
                    callback.onResult(new Result(response.result().getStatusCode(), false, "Bad reply for " + event.getSimpleName()));
                    return;
                }
                // An explicit code wins; without one, a stat of success gives 200 and anything
                // else gives 3. Example: {"stat":"success"} gives code 200 and success, while
                // {"code":401} gives 401 and failure.
                int code = reply.optInt("code", "success".equals(reply.optString("stat")) ? 200 : 3);
                // Example: {"code":200,"result":{...}} yields the inner object as data; a reply
                // without a result key is itself the data.
                Object data = reply.has("result") ? reply.opt("result") : reply;
                callback.onResult(new Result(code, code >= 100 && code < 300, reply.optString("message"), data));
            }

            @Override
            public void onError(RequestError error) {
                // CONNECT reports transport errors as -1 with the exception text and HTTP errors
                // as the status with the body; both become the Result's code and message.
                callback.onResult(new Result(error.code, false, error.message));
            }
        });
    }

    public HttpRequest error(RequestErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public HttpRequest success(RequestSuccessListener listener) {
        successListener = listener;
        return this;
    }

    /**
     * Sends the request in the background; a JSON reply reaches the success listener, anything
     * else the error listener, on the main thread.
     */
    public void request() {
        async(new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                // The success listener gets only JSON replies; a non-JSON 2xx body and every
                // RequestError go to the error listener with an empty HttpResponse.
                JSONObject reply = response.json();
                if (reply != null) {
                    successListener.onSuccess(new HttpResponse(reply));
                } else {
                    errorListener.onError(new HttpResponse(null));
                }
            }

            @Override
            public void onError(RequestError error) {
                errorListener.onError(new HttpResponse(null));
            }
        });
    }

    private void async(final ResponseCallback output) {
        // Created on the calling thread but bound to the main looper, so every callback is posted
        // to the UI thread whatever thread started the request.
        final Handler main = new Handler(Looper.getMainLooper());
        AppContext.executor().execute(new Runnable() {
            @Override
            public void run() {
                // The chain runs on an executor thread, and each outcome is posted to the main
                // handler rather than delivered on that thread.
                execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(final Response response) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                output.onSuccess(response);
                            }
                        });
                    }

                    @Override
                    public void onError(final RequestError error) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                output.onError(error);
                            }
                        });
                    }
                });
            }
        });
    }

    private void execute(ResponseCallback output) {
        // A new chain is built on each call, with CONNECT as its last step delivering to output.
        WifiChangeInterceptor chain = new WifiChangeInterceptor();
        chain.setNext(CONNECT);
        // The context is built from the application context on each call.
        chain.intercept(new Request(url, params, false), output, new RequestContext(AppContext.getContext()));
    }

    static String target(String url) throws IOException {
        String server = System.getProperty("operate.server");
        return server == null || server.isEmpty() ? url : server + new URL(url).getFile();
    }

    /**
     * Opens the connection (on the request's bound network, if any): GET without parameters, else
     * a form POST. A 2xx status succeeds.
     */
    private static final Interceptor CONNECT = new Interceptor() {
        @Override
        public void intercept(Request request, ResponseCallback output, RequestContext ctx) {
            HttpURLConnection conn = null;
            try {
                URL target = new URL(target(request.url));
                // When the request carries a network, the connection opens on it; otherwise it
                // opens on the default one.
                conn = (HttpURLConnection) (request.network() != null ?
                        request.network().openConnection(target) : target.openConnection());
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                // Any parameter switches the request to POST, because setDoOutput makes
                // HttpURLConnection send a body; with no parameters the request stays a GET.
                if (!request.params.isEmpty()) {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> e : request.params.entrySet()) {
                        // Keys and values are URL-encoded in UTF-8 and joined with & after the
                        // first pair: a=1 and b="x y" give a=1&b=x+y, and a null value becomes the
                        // text null.
                        form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                }
                int status = conn.getResponseCode();
                HttpResult result = new HttpResult(status, conn.getHeaderFields(),
                        read(status < 400 ? conn.getInputStream() : conn.getErrorStream()));
                // Only 2xx reaches onSuccess; other statuses, such as an unfollowed 3xx or any 4xx
                // or 5xx, go to onError with the body as the message.
                if (status >= 200 && status < 300) {
                    output.onSuccess(new Response(result));
                } else {
                    output.onError(new RequestError(status, result.getBody()));
                }
            } catch (IOException e) {
                // Connection, timeout and malformed-URL failures all surface as code -1 with the
                // exception text.
                output.onError(new RequestError(-1, e.toString()));
            } finally {
                if (conn != null) {
                    // Disconnect runs on every path, including errors after the connection opened.
                    conn.disconnect();
                }
            }
        }
    };

    private static String read(InputStream in) throws IOException {
        // A null stream, as getErrorStream can return, reads as empty text.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies in 4KB chunks until the end of the stream, then decodes all the bytes as UTF-8 at
        // once, so multi-byte characters split across chunks stay intact.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
