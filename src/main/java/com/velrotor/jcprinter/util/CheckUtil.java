/*
 * Checks the host app's registration over HTTP on a background thread and reports the result
 * through a listener on the thread that started the check. The result is kept in the static fields
 * enable and msg, which both check variants and every caller share. A later check therefore
 * overwrites an earlier one, and a failed request leaves the previous values. Each check builds
 * its URL from the package name, creates a Handler on the calling thread, fetches and parses JSON
 * on a new thread, and posts the parsed object, or null, to that Handler. The Handler then updates
 * the fields and calls the listener.
 */
package com.velrotor.jcprinter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CheckUtil {
    private static CheckUtil instance;
    private CheckUtil() {}

    /**
     * Creates the instance lazily. The methods keep no per-instance data because all results live
     * in static fields.
     */
    public static CheckUtil getInstance() {
        if (instance == null) {
            synchronized (CheckUtil.class) {
                if (instance == null) {
                    instance = new CheckUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Starts false and keeps the last value any check set, including across failed requests.
     */
    public static boolean enable = false;

    /**
     * Only checkVelrotor changes this field, so checkYam reports whatever the last checkVelrotor
     * left here.
     */
    public static String msg = "";

    public interface OnResultListener {
        void onResult(boolean state, String msg);
    }

    public void check(Context context, final OnResultListener listener) {
        checkYam(context, listener, "jcprinter_android_s");
    }

    private void checkYam(Context context, final OnResultListener listener, String key) {
        // The host and port can be overridden with the system property jcprinter.check.server. The
        // package name and key go into the query string as they are.
        String req_url = "http://" + System.getProperty("jcprinter.check.server", "203.0.113.10:8888") + "/tb/plugin/get-or-insert?name=" + context.getPackageName() + "&key=" + key;
        // The no-argument Handler binds to the calling thread's Looper, so check must run on a
        // thread that has one, such as the main thread. On any other thread the constructor
        // throws, and handleMessage runs back on the calling thread.
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject result = (JSONObject) msg.obj;
                if (result != null) {
                    // Changes enable only when code is 0 and data.state is present. For example,
                    // {"code":0,"data":{"state":true}} sets it to true, while {"code":1} keeps the
                    // previous value.
                    if (result.containsKey("code") && result.getIntValue("code") == 0) {
                        if (result.containsKey("data")) {
                            JSONObject data = result.getJSONObject("data");
                            if (data != null && data.containsKey("state")) {
                                enable = data.getBooleanValue("state");
                            }
                        }
                    }
                }
                if (listener != null) {
                    // The listener is called even when the request failed and result is null, in
                    // which case it receives the unchanged fields.
                    listener.onResult(enable, CheckUtil.msg);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                BufferedReader br = null;
                JSONObject json = null;
                try {
                    // Network and parse errors are caught and only printed, which leaves json
                    // null.
                    conn = (HttpURLConnection) new URL(req_url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream is = conn.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without newlines before the body is parsed as one JSON
                        // object.
                        stringBuilder.append(line);
                    }
                    json = JSON.parseObject(stringBuilder.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the reader and disconnects whether or not the request succeeded.
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // A message is always posted, even with null, so the listener fires once per
                // check.
                Message message = Message.obtain();
                message.obj = json;
                handler.sendMessage(message);
            }
        }).start();
    }

    public void checkVelrotor(Context context, final OnResultListener listener, String storeId) {
        // Uses https, which the cast to HttpsURLConnection below depends on.
        String req_url = "https://plugin.example/api/Reg/CheckReg?platForm=1&nameSpace=" + context.getPackageName() + "&plugInStoreId=" + storeId;
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                JSONObject result = (JSONObject) msg.obj;
                if (result != null) {
                    // Any Type other than 200 sets enable to false, and a missing Type leaves it
                    // as it was.
                    if (result.containsKey("Type")) {
                        int code = result.getIntValue("Type");
                        enable = code == 200;
                    }
                    // Copies Content even when it is absent. For example,
                    // {"Type":200,"Content":"ok"} gives enable true and msg "ok", while
                    // {"Type":403} gives enable false and msg null.
                    CheckUtil.msg = result.getString("Content");
                }
                // Called with the stored fields, so a failed request reports the results of the
                // previous check.
                if (listener != null) {
                    listener.onResult(enable, CheckUtil.msg);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection conn = null;
                BufferedReader br = null;
                JSONObject json = null;
                try {
                    conn = (HttpsURLConnection) new URL(req_url).openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream is = conn.getInputStream();
                    br = new BufferedReader(new InputStreamReader(is));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    json = JSON.parseObject(stringBuilder.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (br != null) {
                            br.close();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Message message = Message.obtain();
                message.obj = json;
                handler.sendMessage(message);
            }
        }).start();
    }
}
