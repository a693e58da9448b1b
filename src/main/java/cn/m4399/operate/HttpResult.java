/*
 * Holds an HTTP response's status, headers and body. The getters turn a null header map into a new
 * empty map and a null body into an empty string. isRedirect accepts only 301 and 302.
 */
package cn.m4399.operate;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class HttpResult {

    private int statusCode;
    private Map headers;
    private String body;

    public HttpResult(int code, Map headers, String body) {
        statusCode = code;
        this.headers = headers;
        this.body = body;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public Map getHeaders() {
        return this.headers == null ? new HashMap() : this.headers;
    }

    public String getBody() {
        return this.body == null ? "" : this.body;
    }

    public boolean isRedirect() {
        return statusCode == HttpURLConnection.HTTP_MOVED_TEMP || statusCode == HttpURLConnection.HTTP_MOVED_PERM;
    }
}
