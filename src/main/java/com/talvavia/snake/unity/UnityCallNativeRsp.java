/*
 * Builds the {"code","msg"} JSON reply; e.g. Build(501, "x") yields {"code":501,"msg":"x"}. A
 * JSONException is swallowed, and whatever was put before it is still returned as text.
 */
package com.talvavia.snake.unity;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCallNativeRsp {
    public static final int Success = 200;
    public static final int NotImplemented = 500;
    public static final int Failed = 501;

    public static String Build(int code, String msg) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("code", code);
            jsonData.put("msg", msg);
        } catch (JSONException e) {

        }
        return jsonData.toString();
    }
}
