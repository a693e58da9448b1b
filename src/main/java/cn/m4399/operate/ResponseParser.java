package cn.m4399.operate;

import org.json.JSONObject;

/**
 * Reads a JSON reply into itself.
 */
public interface ResponseParser {
    /**
     * @param type the HTTP status code
     */
    boolean isSuccess(int type, JSONObject jb);

    void parse(JSONObject jb);
}
