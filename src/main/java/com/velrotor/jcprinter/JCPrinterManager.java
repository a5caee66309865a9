/*
 * Bridges the printer SDK to uni-app JS. One shared instance is given to JCPrintApi as its
 * listener for both connection and print callbacks, and it relays them to JS through three
 * callbacks: status events to the event callback, print-job events to the one given in startJob,
 * and the connect result to the one given in openPrinter. A job runs startJob, then drawEmptyLabel
 * and commitJob. The SDK's onBufferFree and onProgress calls are then turned into onDrawStart,
 * onPrintProgress and onPrintCompleted counts. Most events pass through a main-looper Handler,
 * with closing events held back 500 ms.
 */
package com.velrotor.jcprinter;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melbebex.www.jcprintersdk.JCPrintApi;
import com.melbebex.www.jcprintersdk.callback.Callback;
import com.melbebex.www.jcprintersdk.callback.PrintCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JCPrinterManager implements Callback, PrintCallback {

    private static JCPrinterManager instance;
    /**
     * Null until init runs; the printing methods use it without a null check.
     */
    private JCPrintApi mPrintApi = null;
    /**
     * Receives connection and printer-status events (Handler message 1), kept alive across calls.
     */
    private UniJSCallback mEventCallback = null;
    /**
     * Set by startJob; receives print-job events (Handler message 2).
     */
    private UniJSCallback mPrintCallback = null;
    /**
     * Set by openPrinter; told false on a failed open and true in onConnectSuccess.
     */
    private UniJSCallback mOpenCallback = null;

    /**
     * Gates the extra onProgress, onBufferFree and onCancelJob events. It keeps the previous job's
     * value when startJob omits the key.
     */
    private boolean enableFullCallback = false;
    /**
     * Copies in the whole job; at least 1 once startJob has run.
     */
    private int totalQuantityOfPrints = 1;
    /**
     * Copies per page, between 1 and totalQuantityOfPrints. startJob resets it to the total, and
     * commitJob's onePageNumbers narrows it.
     */
    private int printQuantity = 1;
    // 标签宽度
    private int width = 40;
    // 标签高度
    private int height = 30;
    // 打印方向
    private int orientation = 0;

    /**
     * Last page for which onDrawStart was sent; 0 before the first page.
     */
    private int mPageIndex = 0;
    // Copies of the pages before mPageIndex, counted as each page starts, so that a shorter last
    // page's onePageNumbers does not change them.
    private int mCopiesBefore = 0;

    private JCPrinterManager() {}

    public static JCPrinterManager getInstance() {
        if (instance == null) {
            synchronized (JCPrinterManager.class) {
                if (instance == null) {
                    instance = new JCPrinterManager();
                }
            }
        }
        return instance;
    }

    public JCPrintApi getPrintApi() {
        return mPrintApi;
    }

    /**
     * Must run before opening or printing, because it creates mPrintApi and registers this object
     * as the SDK's connection Callback.
     */
    public void init(Application application) {
        mPrintApi = JCPrintApi.getInstance(this);
        mPrintApi.init(application);
        mPrintApi.initImageProcessingDefault("", "");
    }

    public void setEventCallback(UniJSCallback eventCallback) {
        this.mEventCallback = eventCallback;
    }

    /**
     * Only a non-zero error code is answered here, with false on the UI thread, after which the
     * callback is cleared. A successful open is reported later by onConnectSuccess.
     */
    public void openPrinter(final Activity activity, final JSONObject params, UniJSCallback callback) {
        mOpenCallback = callback;
        // 在子线程中连接打印机
        new Thread(new Runnable() {
            @Override
            public void run() {

                String address = params.getString("address");
                int errorCode = mPrintApi.openPrinterByAddress(address);
                if(mOpenCallback != null && errorCode != 0){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOpenCallback.invoke(false);
                            mOpenCallback = null;
                        }
                    });
                }
            }
        }).start();
    }

    /*
     * density       打印浓度
     * materialType  材料类型
     * printMode     打印模式
     */
    public void startPrintJob(int density, int materialType, int printMode) {
        // Starts a job with this object as its PrintCallback, but leaves the counters as the last
        // startJob set them.
        mPrintApi.startPrintJob(density, materialType, printMode, this);
    }

    /**
     * With null params nothing happens and callback is not stored. A missing density or paperType
     * reads as 0, and a missing printMode as 1.
     */
    public void startJob(JSONObject params, UniJSCallback callback) {
        // 开始打印
        if(params != null){
            mPrintCallback = callback;

            int density = params.getIntValue("density");
            int materialType = params.getIntValue("paperType");
            int printMode = 1;
            if (params.containsKey("printMode")) {
                printMode = params.getIntValue("printMode");
            }

            if (params.containsKey("enableFullCallback")) {
                // 是否需要响应打印回调
                enableFullCallback = params.getBooleanValue("enableFullCallback");
            }
            // Reset for each job: an absent value means 1, and 0 or a negative value becomes 1.
            totalQuantityOfPrints = 1;
            if (params.containsKey("totalQuantityOfPrints")) {
                // 打印总数
                totalQuantityOfPrints = params.getIntValue("totalQuantityOfPrints");
                // 设置总数不能小于1
                totalQuantityOfPrints = Math.max(1, totalQuantityOfPrints);
            }

            // Each page starts out holding every copy until commitJob narrows it.
            printQuantity = totalQuantityOfPrints;
            mPageIndex = 0;
            mCopiesBefore = 0;
            // The SDK learns the total before the job starts.
            mPrintApi.setTotalQuantityOfPrints(totalQuantityOfPrints);
            mPrintApi.startPrintJob(density, materialType, printMode, this);
        }
    }

    /**
     * A missing width or height defaults to 40 or 30, and a missing rotate to 0.
     */
    public void drawEmptyLabel(JSONObject params) {
        if (params != null) {
            float labelWidth = 40;
            if (params.containsKey("width")) {
                labelWidth = params.getFloatValue("width");
            }
            float labelHeight = 30;
            if (params.containsKey("height")) {
                labelHeight = params.getFloatValue("height");
            }
            int labelOrientation = params.getIntValue("rotate");
            String fontPath = "";
            if (params.containsKey("fontDir")) {
                fontPath = params.getString("fontDir");
            }

            mPrintApi.drawEmptyLabel(labelWidth, labelHeight, labelOrientation, fontPath);

            // Truncated for the default printer info, so a width of 40.8 is stored as 40.
            width = (int)labelWidth;
            height = (int)labelHeight;
            orientation = labelOrientation;
        }
    }

    /*
     * 提交打印
     * printData    打印数据
     * printDataList   打印数据列表
     * onePageNumbers   单页打印份数
     * printerInfo   打印图片的排版信息
     * printerInfoList 打印不同图片的排版信息
     */
    public void commitJob(JSONObject params) {
        // 构建打印数据
        if(params != null){
            // Data comes from printData first, then printDataList, then the label drawn by
            // drawEmptyLabel. An empty or null printDataList leaves the list empty rather than
            // falling back.
            List<String> dataArray = new ArrayList<>();
            // 判断是否是单条数据
            if(params.containsKey("printData")){
                // 单个打印任务，将数据加入列表
                dataArray.add(params.getString("printData"));
            }
            else if(params.containsKey("printDataList")){
                // 多个打印任务，将所有任务数据加入列表
                JSONArray printDataList = params.getJSONArray("printDataList");
                if(printDataList != null && printDataList.size() > 0){
                    for (int i = 0;i < printDataList.size(); i++) {
                        dataArray.add(printDataList.getString(i));
                    }
                }
            }
            else {
                dataArray.add(new String(mPrintApi.generateLabelJson()));
            }

            // Clamped to 1..totalQuantityOfPrints: with a total of 5, 8 becomes 5 and 0 becomes 1.
            // The local variable shadows the field, hence this.printQuantity.
            if(params.containsKey("onePageNumbers")){
                // 设置单页中打印份数
                int printQuantity = params.getIntValue("onePageNumbers");
                // 设置一张标签打印张数不能小于1
                this.printQuantity = Math.max(1, printQuantity);
                if(this.printQuantity > totalQuantityOfPrints){
                    this.printQuantity = totalQuantityOfPrints;
                }
            }

            // Same priority as the data: a single printerInfo, then printerInfoList, then the
            // default built from the current fields.
            List<String> infoArray = new ArrayList<>();
            // 判断是否是单条数据
            if(params.containsKey("printerInfo")){
                infoArray.add(params.getString("printerInfo"));
            }
            else if(params.containsKey("printerInfoList")){
                JSONArray printerInfoList = params.getJSONArray("printerInfoList");
                if(printerInfoList != null && printerInfoList.size() > 0){
                    for (int i = 0;i < printerInfoList.size(); i++) {
                        infoArray.add(printerInfoList.getString(i));
                    }
                }
            }
            else {
                // Built after onePageNumbers is applied above, so the default carries the new
                // copies per page.
                infoArray.add(getPrinterInfo());
            }

            // 调用sdk中的commitData进行下发
            mPrintApi.commitData(dataArray, infoArray);
        }
    }

    /**
     * Builds the default layout from drawEmptyLabel's size and rotation and the current
     * printQuantity, with zero margins and offsets. After a 50 by 30 label with rotate 90 and
     * onePageNumbers 2, it holds orientation 90, width 50, height 30 and printQuantity 2.
     */
    private String getPrinterInfo() {
        // 构建基本打印数据
        JSONObject printerInfo = new JSONObject();
        // 打印方向
        JSONObject printerImageProcessingInfo = new JSONObject();
        printerImageProcessingInfo.put("orientation", orientation);
        // 标签打印图片边距
        JSONArray jsonArray = new JSONArray();
        jsonArray.add(0);
        jsonArray.add(0);
        jsonArray.add(0);
        jsonArray.add(0);
        printerImageProcessingInfo.put("margin", jsonArray);
        // 标签打印张数
        printerImageProcessingInfo.put("printQuantity", printQuantity);
        // 横向偏移量
        printerImageProcessingInfo.put("horizontalOffset", 0);
        // 纵向偏移量
        printerImageProcessingInfo.put("verticalOffset", 0);
        // 标签宽度
        printerImageProcessingInfo.put("width", width);
        // 标签高度
        printerImageProcessingInfo.put("height", height);
        printerImageProcessingInfo.put("epc", "");

        // 打印基本信息
        printerInfo.put("printerImageProcessingInfo", printerImageProcessingInfo);

        return printerInfo.toJSONString();
    }

    /**
     * Queued as message 1, so the event callback runs on the main thread whatever thread the SDK
     * called from.
     */
    private void handleCallback(String type, Object data) {
        JSONObject result = new JSONObject();
        result.put("type", type);
        result.put("data", data);

        Message message = Message.obtain();
        message.what = 1;
        message.obj = result;
        mHandler.sendMessage(message);
    }

    /**
     * Sent as message 2. When now is true it goes out at once with the keep-alive invoke;
     * otherwise it goes out after 500 ms with plain invoke. The queue is ordered by delivery time,
     * so delayed events such as onError and onEndJob reach JS after progress events queued just
     * before them.
     */
    private void onPrintCallback(String type, Object data, boolean now) {
        JSONObject result = new JSONObject();
        result.put("type", type);
        result.put("data", data);

        Message message = Message.obtain();
        message.what = 2;
        message.obj = result;
        if(now){
            message.arg1 = 1;
            mHandler.sendMessage(message);
        }else{
            message.arg1 = 0;
            mHandler.sendMessageDelayed(message, 500);
        }
    }
 
    /**
     * Callbacks are read when a message is handled, not when it is queued, so an event goes to
     * whichever callback is set at delivery; with none set, the event is dropped.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == 1){
                // 发送数据回调
                if (mEventCallback != null) {
                    mEventCallback.invokeAndKeepAlive(msg.obj);
                }
            } else if(msg.what == 2){
                // 发送数据回调
                if (mPrintCallback != null) {
                    if(msg.arg1 == 1){
                        mPrintCallback.invokeAndKeepAlive(msg.obj);
                    }
                    else{
                        mPrintCallback.invoke(msg.obj);
                    }
                }
            }
            return false;
        }
    });

    // ---------- Callback
    // 连接成功回调
    @Override
    public void onConnectSuccess(String result) {
        // Invoked directly on the SDK's calling thread rather than through the Handler.
        if(mOpenCallback != null){
            mOpenCallback.invoke(true);
        }
        handleCallback("onConnectSuccess", result);
    }
    // 断开连接
    @Override
    public void onDisConnect() {
        handleCallback("onDisConnect", null);
    }
    // 电量变化
    @Override
    public void onElectricityChange(int chargeStatus) {
        handleCallback("onElectricityChange", chargeStatus);
    }
    // 盖子状态
    @Override
    public void onCoverStatus(int coverStatus) {
        handleCallback("onCoverStatus", coverStatus);
    }
    // 纸张状态
    @Override
    public void onPaperStatus(int paperStatus) {
        handleCallback("onPaperStatus", paperStatus);
    }
    // rfid读取状态
    @Override
    public void onRfidReadStatus(int readStatus) {
        handleCallback("onRfidReadStatus", readStatus);
    }

    @Override
    public void onPrinterIsFree(int freeStatus) {
        handleCallback("onPrinterIsFree", freeStatus);
    }

    // 心跳断开
    @Override
    public void onHeartDisConnect() {
        handleCallback("onHeartDisConnect", null);
    }

    // 打印机固件错误
    @Override
    public void onFirmErrors() {
        handleCallback("onFirmErrors", null);
    }

    // 打印过程回调
    @Override
    public void onProgress(int page, int qty, HashMap<String, Object> extra) {
        // Per-copy detail goes to the event callback, and only when enableFullCallback asks for
        // it.
        if (enableFullCallback) {
            JSONObject data = new JSONObject();
            data.put("pageIndex", page);
            data.put("quantityIndex", qty);
            data.put("customData", extra);
            handleCallback("onProgress", data);
        }

        // Copies done so far. With printQuantity 2, page 3 copy 1 gives 1 + 2*2 = 5, whatever the
        // last page holds. Completion fires only when this equals totalQuantityOfPrints exactly.
        int copiesDone = qty + mCopiesBefore;
        // Goes to the print callback on every call, whether or not enableFullCallback is set.
        onPrintCallback("onPrintProgress", copiesDone, true);
        if(copiesDone == totalQuantityOfPrints){
            onPrintCallback("onPrintCompleted", copiesDone, true);
        }
    }

    @Override
    public void onError(int errorCode, int printState) {
        JSONObject data = new JSONObject();
        data.put("errorCode", errorCode);
        data.put("printState", printState);

        // Reported twice: at once as onPrintError, then 500 ms later as the closing onError.
        onPrintCallback("onPrintError", data, true);
        onPrintCallback("onError", data, false);
    }

    @Override
    public void onError(int errorCode) {
        JSONObject data = new JSONObject();
        data.put("errorCode", errorCode);

        // Same pair of events as the two-argument form, without printState.
        onPrintCallback("onPrintError", data, true);
        onPrintCallback("onError", data, false);
    }

    // 打印页变化回调
    @Override
    public void onBufferFree(int page, int bufferSize) {
        if (enableFullCallback) {
            JSONObject data = new JSONObject();
            data.put("pageIndex", page);
            data.put("bufferSize", bufferSize);
            handleCallback("onBufferFree", data);
        }

        // 打印机buffer空闲回调，
        // Another page is drawn while the pages before it hold fewer copies than the total, so a
        // total of 5 at 2 a page draws a third page for the last copy.
        int copiesBefore = page == 1 ? 0 : mCopiesBefore + printQuantity;
        // Page 1 resets the count. With a total of 5 at 2 a page, pages 1, 2 and 3 set
        // mCopiesBefore to 0, 2 and 4; page 4 would give 6, which is not below 5, so nothing is
        // drawn. A repeat call for the current page is ignored.
        if (page != mPageIndex && copiesBefore < totalQuantityOfPrints) {
            // Sends mPageIndex before it is advanced, so the first page reports 0.
            onPrintCallback("onDrawStart", mPageIndex, true);
            mCopiesBefore = copiesBefore;
            mPageIndex = page;
        }
    }

    // 打印任务结束回调
    @Override
    public void onCancelJob(boolean success) {
        if (enableFullCallback) {
            handleCallback("onCancelJob", success);
        }
        // Sent after 500 ms whatever enableFullCallback is, and carries success.
        onPrintCallback("onEndJob", success, false);
    }

}
