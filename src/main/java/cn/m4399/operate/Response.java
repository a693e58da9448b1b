package cn.m4399.operate;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    private final HttpResult result;

    public Response(HttpResult result) {
        this.result = result;
    }

    public HttpResult result() {
        return result;
    }

    /**
     * @return the body as a JSON object, null when it is not one
     */
    public JSONObject json() {
        try {
            return new JSONObject(result.getBody());
        } catch (JSONException e) {
            return null;
        }
    }
}
