/*
 * Builds the result objects that are sent back to JS callbacks, in the shape {code, data} or
 * {type, data}, leaving data out when it is null. The plain variants use invoke, while the
 * keep-alive variants use invokeAndKeepAlive so the same callback can fire again later. A null
 * callback or an empty list makes any method a no-op.
 */
package com.velrotor.jcprinter.util;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class CallbackUtil {
    /**
     * Used for one-shot results keyed by a numeric code.
     */
    public static void onCallback(int code, Object data, UniJSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", code);
            if (data != null) {
                result.put("data", data);
            }
            callback.invoke(result);
        }
    }

    public static void onCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", type);
            if (data != null) {
                result.put("data", data);
            }
            callback.invoke(result);
        }
    }

    public static void onKeepAliveCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("type", type);
            if (data != null) {
                result.put("data", data);
            }
            // Keeps the callback registered so it can deliver further events.
            callback.invokeAndKeepAlive(result);
        }
    }

    /**
     * Sends the same payload to every callback in the list.
     */
    public static void onKeepAliveCallbacks(String type, Object data, List<UniJSCallback> callbacks) {
        if (callbacks != null && callbacks.size() > 0) {
            for (UniJSCallback callback : callbacks) {
                onKeepAliveCallback(type, data, callback);
            }
        }
    }
}
