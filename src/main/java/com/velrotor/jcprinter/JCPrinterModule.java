/*
 * Exposes label-printer operations to uni-app JavaScript: listing paired Bluetooth devices,
 * connecting and closing, controlling print jobs, and drawing text, barcodes, QR codes, shapes,
 * images and lines onto a label. Most methods read a fastjson object sent from JS, fill absent
 * keys with fixed defaults and pass the values to the print API held by the JCPrinterManager
 * singleton. Because every call goes through that one shared API, all methods act on the same
 * connection and the same label being built. No method here checks connection or job state before
 * calling the API.
 */
package com.velrotor.jcprinter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melbebex.www.jcprintersdk.JCPrintApi;
import com.velrotor.jcprinter.util.ConvertUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;
import java.util.Set;

public class JCPrinterModule extends UniModule {

    /**
     * Looks the API up on every call instead of caching it, so each method uses whatever instance
     * the manager holds at that moment.
     */
    private JCPrintApi getJCAPI() {
        return JCPrinterManager.getInstance().getPrintApi();
    }

    @UniJSMethod
    public void setCallback(UniJSCallback callback) {
        // The callback is not invoked here; the manager keeps it for its own later use.
        JCPrinterManager.getInstance().setEventCallback(callback);
    }

    @UniJSMethod
    public void scanPrinter(UniJSCallback callback) {
        JSONArray jsonArray = new JSONArray();
        // Returns null on a device without Bluetooth, in which case JS receives an empty array.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter != null) {
            // Only already-paired devices are listed and no discovery is started, so an unpaired
            // printer in range never appears.
            Set<BluetoothDevice> bondedDevices = defaultAdapter.getBondedDevices();
            if (bondedDevices != null && bondedDevices.size() > 0) {
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    JSONObject jsonObject = new JSONObject();
                    // Each entry is {name, address}, and the address is the value that
                    // openPrinterByAddress takes.
                    jsonObject.put("name", bluetoothDevice.getName());
                    jsonObject.put("address", bluetoothDevice.getAddress());
                    jsonArray.add(jsonObject);
                }
            }
        }

        if (callback != null) {
            callback.invoke(jsonArray);
        }
    }

    @UniJSMethod
    public void openPrinter(JSONObject params, UniJSCallback callback) {
        final Context context = mUniSDKInstance.getContext();
        // When the context is not an Activity or params is null, nothing happens and the callback
        // is never invoked.
        if (context instanceof Activity && params != null) {
            Activity activity = (Activity) context;
            JCPrinterManager.getInstance().openPrinter(activity, params, callback);
        }
    }

    @UniJSMethod
    public void closePrinter() {
        getJCAPI().close();
    }

    /**
     * With uiThread = false, uni-app can call this synchronously and return the value straight to
     * JS.
     */
    @UniJSMethod(uiThread = false)
    public boolean isConnected() {
        // Reduces the API's integer status to a boolean in which only 0 counts as connected;
        // isConnection below returns the raw code instead.
        return getJCAPI().isConnection() == 0;
    }

    @UniJSMethod
    public void startJob(JSONObject params, UniJSCallback callback) {
        JCPrinterManager.getInstance().startJob(params, callback);
    }

    @UniJSMethod
    public void endJob(UniJSCallback callback) {
        // The raw Boolean is passed to JS unwrapped, not in the {code, data} shape that
        // CallbackUtil builds.
        Boolean end = getJCAPI().endJob();
        if (callback != null) {
            callback.invoke(end);
        }
    }

    @UniJSMethod
    public void cancelJob(UniJSCallback callback) {
        Boolean end = getJCAPI().cancelJob();
        if (callback != null) {
            callback.invoke(end);
        }
    }

    /**
     * No callback is taken, so JS gets no result from the commit.
     */
    @UniJSMethod
    public void commitJob(JSONObject param) {
        JCPrinterManager.getInstance().commitJob(param);
    }

    @UniJSMethod
    public void drawEmptyLabel(JSONObject param) {
        JCPrinterManager.getInstance().drawEmptyLabel(param);
    }

    /**
     * Keys read with getFloatValue or getIntValue and no explicit default become 0 when absent.
     * For example, {"x":2,"y":3,"value":"A"} draws in a 40x30 box with font size 4 and lineModel
     * 1, and with rotation, alignment and spacing all 0.
     */
    @UniJSMethod
    public void drawLabelText(JSONObject param) {
        if (param != null) {
            float x = param.getFloatValue("x");
            float y = param.getFloatValue("y");

            float width = 40f;
            if (param.containsKey("width")) {
                width = param.getFloatValue("width");
            }

            float height = 30f;
            if (param.containsKey("height")) {
                height = param.getFloatValue("height");
            }

            // A missing "value" is passed on as null text.
            String text = param.getString("value");

            String fontFamily = "";
            if (param.containsKey("fontFamily")) {
                fontFamily = param.getString("fontFamily");
            }

            float fontSize = 4.0f;
            if (param.containsKey("fontSize")) {
                fontSize = param.getFloatValue("fontSize");
            }

            int rotate = param.getIntValue("rotate");
            int textAlignHorizontal = param.getIntValue("textAlignHorizontal");
            int textAlignVertical = param.getIntValue("textAlignVertical");

            int lineModel = 1;
            if (param.containsKey("lineModel")) {
                lineModel = param.getIntValue("lineModel");
            }

            float letterSpace = param.getFloatValue("letterSpace");
            float lineSpace = param.getFloatValue("lineSpace");

            // Holds four style flags. A longer array is cut to four entries and a shorter one
            // leaves the rest false, so [true] becomes {true, false, false, false}.
            boolean[] fontStyles = new boolean[]{false, false, false, false};
            if (param.containsKey("mFontStyles")) {
                JSONArray array = param.getJSONArray("mFontStyles");
                if (array != null && array.size() > 0) {
                    int length = Math.min(array.size(), 4);
                    for (int i = 0; i < length; i++) {
                        fontStyles[i] = array.getBooleanValue(i);
                    }
                }
            }

            getJCAPI().drawLabelText(x, y, width, height, text, fontFamily,
                    fontSize, rotate, textAlignHorizontal, textAlignVertical, lineModel,
                    letterSpace, lineSpace, fontStyles);
        }
    }

    /**
     * When keys are absent, the defaults are a 40x20 area, codeType 20, fontSize 3 and textHeight
     * 5, while rotate and textPosition read as 0.
     */
    @UniJSMethod
    public void drawLabelBarCode(JSONObject param) {
        if (param != null) {
            float x = param.getFloatValue("x");
            float y = param.getFloatValue("y");

            float width = 40f;
            if (param.containsKey("width")) {
                width = param.getFloatValue("width");
            }

            float height = 20f;
            if (param.containsKey("height")) {
                height = param.getFloatValue("height");
            }

            int codeType = 20;
            if (param.containsKey("codeType")) {
                codeType = param.getIntValue("codeType");
            }

            String value = param.getString("value");

            float fontSize = 3.0f;
            if (param.containsKey("fontSize")) {
                fontSize = param.getFloatValue("fontSize");
            }

            int rotate = param.getIntValue("rotate");

            int textHeight = 5;
            if (param.containsKey("textHeight")) {
                textHeight = param.getIntValue("textHeight");
            }

            int textPosition = param.getIntValue("textPosition");

            getJCAPI().drawLabelBarCode(x, y, width, height, codeType, value, fontSize, rotate, textHeight, textPosition);
        }
    }

    /**
     * When keys are absent, the defaults are a 15x15 area and codeType 31, with rotate read as 0.
     */
    @UniJSMethod
    public void drawLabelQrCode(JSONObject param) {
        if (param != null) {
            float x = param.getFloatValue("x");
            float y = param.getFloatValue("y");

            float width = 15.0f;
            if (param.containsKey("width")) {
                width = param.getFloatValue("width");
            }

            float height = 15.0f;
            if (param.containsKey("height")) {
                height = param.getFloatValue("height");
            }

            String value = param.getString("value");

            int codeType = 31;
            if (param.containsKey("codeType")) {
                codeType = param.getIntValue("codeType");
            }

            int rotate = param.getIntValue("rotate");

            getJCAPI().drawLabelQrCode(x, y, width, height, value, codeType, rotate);
        }
    }

    /**
     * When keys are absent, the defaults are a 10x10 area, graphType 1 and lineWidth 1, while
     * rotate, cornerRadius and lineType read as 0.
     */
    @UniJSMethod
    public void drawLabelGraph(JSONObject param) {
        if (param != null) {
            float x = param.getFloatValue("x");
            float y = param.getFloatValue("y");

            float width = 10.0f;
            if (param.containsKey("width")) {
                width = param.getFloatValue("width");
            }

            float height = 10.0f;
            if (param.containsKey("height")) {
                height = param.getFloatValue("height");
            }

            int graphType = 1;
            if (param.containsKey("graphType")) {
                graphType = param.getIntValue("graphType");
            }

            int rotate = param.getIntValue("rotate");

            float cornerRadius = param.getFloatValue("cornerRadius");

            float lineWidth = 1.0f;
            if (param.containsKey("lineWidth")) {
                lineWidth = param.getFloatValue("lineWidth");
            }

            int lineType = param.getIntValue("lineType");

            // Holds a two-entry dash pattern, and only the lowercase key "dashwidth" is read here.
            // A one-element array replaces just the first entry, so [2] becomes {2, 0.7575}.
            float[] dashWidth = {0.7575f, 0.7575f};
            if (param.containsKey("dashwidth")) {
                JSONArray array = param.getJSONArray("dashwidth");
                if (array != null && array.size() > 0) {
                    int length = Math.min(array.size(), 2);
                    for (int i = 0; i < length; i++) {
                        dashWidth[i] = array.getFloatValue(i);
                    }
                }
            }

            getJCAPI().drawLabelGraph(x, y, width, height, graphType, rotate, cornerRadius, lineWidth, lineType, dashWidth);
        }
    }

    @UniJSMethod
    public void drawLabelImage(JSONObject param) {
        if (param != null) {
            String imageData = null;
            if (param.containsKey("imageData")) {
                imageData = param.getString("imageData");
            }

            // An empty string counts as missing, just like an absent key, so "imageData" is used
            // first and "imagePath" only as a fallback.
            if (TextUtils.isEmpty(imageData)) {
                if (param.containsKey("imagePath")) {
                    String imagePath = param.getString("imagePath");
                    // Loads the file at the path as a bitmap and converts it into the same string
                    // form that "imageData" carries.
                    imageData = ConvertUtil.convertBitmap(ConvertUtil.convertToBitmap(imagePath));
                }
            }

            float x = param.getFloatValue("x");
            float y = param.getFloatValue("y");

            float width = 10.0f;
            if (param.containsKey("width")) {
                width = param.getFloatValue("width");
            }

            float height = 10.0f;
            if (param.containsKey("height")) {
                height = param.getFloatValue("height");
            }

            int rotate = param.getIntValue("rotate");

            // When "imageData" and "imagePath" are both missing, imageData stays null and is still
            // passed to the API.
            int imageProcessingType = 1;
            if (param.containsKey("imageProcessingType")) {
                imageProcessingType = param.getIntValue("imageProcessingType");
            }

            // Defaults to 127 when "imageProcessingValue" is absent.
            float imageProcessingValue = 127f;
            if (param.containsKey("imageProcessingValue")) {
                imageProcessingValue = param.getIntValue("imageProcessingValue");
            }

            getJCAPI().drawLabelImage(imageData, x, y, width, height, rotate, imageProcessingType, imageProcessingValue);
        }
    }

    @UniJSMethod
    public void drawLabelLine(JSONObject param) {
        if (param != null) {
            float x = param.getFloatValue("x");
            float y = param.getFloatValue("y");

            float width = 10.0f;
            if (param.containsKey("width")) {
                width = param.getFloatValue("width");
            }

            float height = 10.0f;
            if (param.containsKey("height")) {
                height = param.getFloatValue("height");
            }

            int rotate = param.getIntValue("rotate");

            int lineType = 1;
            if (param.containsKey("lineType")) {
                lineType = param.getIntValue("lineType");
            }

            // Both "dashwidth" and "dashWidth" are accepted here. When both are present, the
            // lowercase key wins and the other is ignored.
            float[] dashWidth = {0.7575f, 0.7575f};
            if (param.containsKey("dashwidth")) {
                JSONArray array = param.getJSONArray("dashwidth");
                if (array != null && array.size() > 0) {
                    int length = Math.min(array.size(), 2);
                    for (int i = 0; i < length; i++) {
                        dashWidth[i] = array.getFloatValue(i);
                    }
                }
            } else if (param.containsKey("dashWidth")) {
                JSONArray array = param.getJSONArray("dashWidth");
                if (array != null && array.size() > 0) {
                    int length = Math.min(array.size(), 2);
                    for (int i = 0; i < length; i++) {
                        dashWidth[i] = array.getFloatValue(i);
                    }
                }
            }

            getJCAPI().drawLabelLine(x, y, width, height, rotate, lineType, dashWidth);
        }
    }

    @UniJSMethod
    public void generateLabelJson(UniJSCallback callback) {
        // Wraps the API's output in a new String before passing it to JS.
        String data = new String(getJCAPI().generateLabelJson());
        if (callback != null) {
            callback.invoke(data);
        }
    }

    @UniJSMethod
    public void initImageProcessingDefault(String imageProcessDefaultPath, String imageProcessAlgLicenPath) {
        // Both paths are passed through unchanged.
        getJCAPI().initImageProcessingDefault(imageProcessDefaultPath, imageProcessAlgLicenPath);
    }

    @UniJSMethod
    public void openPrinterByAddress(String address, UniJSCallback jsCallback) {
        final Context context = mUniSDKInstance.getContext();
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // Connecting blocks, so it runs on a new thread to keep the UI thread free.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Takes the address in the form that scanPrinter reports.
                    Integer response = getJCAPI().openPrinterByAddress(address);
                    if (jsCallback != null) {
                        // Posts the result back to the UI thread, where JS receives the raw
                        // Integer code. When the context is not an Activity, no thread starts and
                        // the callback never fires.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                jsCallback.invoke(response);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @UniJSMethod
    public void close() {
        // Does the same as closePrinter.
        getJCAPI().close();
    }

    @UniJSMethod(uiThread = false)
    public int isConnection() {
        // Returns the raw status code, and isConnected treats only 0 as connected.
        return getJCAPI().isConnection();
    }

    @UniJSMethod
    public void startPrintJob(int density, int materialType, int printMode) {
        // Takes the job settings as separate arguments rather than a JSON object.
        JCPrinterManager.getInstance().startPrintJob(density, materialType, printMode);
    }

    @UniJSMethod
    public void commitData(List<String> printDataList, List<String> printerInfoList) {
        // Both lists are passed through unchanged.
        getJCAPI().commitData(printDataList, printerInfoList);
    }
}
