package cn.m4399.operate.aga.anti;

import org.json.JSONObject;

/**
 * A server's JSON reply: its "code" and its "result" object.
 */
public class HttpResponse {
    private final JSONObject json;

    public HttpResponse(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /**
     * @return the "result" object, or the whole reply when it has none
     */
    public JSONObject data() {
        JSONObject result = json.optJSONObject("result");
        return result != null ? result : json;
    }

    public String errorCode() {
        return json.optString("code");
    }
}
