package cn.m4399.operate;

public class RequestError {
    public final int code;
    public final String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * 102508: no Wi-Fi network could be had for a request that requires one.
     */
    public static RequestError of(int code) {
        return new RequestError(code, code == 102508 ? "No Wi-Fi network available" : "Request failed: " + code);
    }
}
