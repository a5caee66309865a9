/*
 * Exposes Bluetooth and printer functions to uni-app JavaScript. Each Bluetooth method passes the
 * current page context to the BtManager singleton, and the printer methods hand off to
 * GPrinterManager. The host's activity results and permission results are forwarded from here, so
 * the enable-Bluetooth request and the permission request can finish.
 */
package com.zennotia.gprinter.bt;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.jcprinter.util.PermissionUtil;
import com.zennotia.gprinter.GPrinterManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class GPrinterBtModule extends UniModule {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the callback given to openBluetooth would never be invoked.
        BtManager.getInstance(mUniSDKInstance.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtil only calls its listener once this result reaches it.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 申请定位权限
     */
    @UniJSMethod
    public void checkLocationPermission(final UniJSCallback jsCallback) {
        // If the context is not an Activity, no request is made and jsCallback is never invoked.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            PermissionUtil.getInstance().requestPermissions((Activity) mWXSDKInstance.getContext(), new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean result, String message) {
                    // 回调JS
                    if (jsCallback != null) {
                        JSONObject jsonObject = new JSONObject();
                        // The result and message are passed on exactly as PermissionUtil reports
                        // them.
                        jsonObject.put("result", result);
                        jsonObject.put("msg", message);
                        jsCallback.invoke(jsonObject);
                    }
                }
            });
        }
    }

    /**
     * With uiThread false, the method runs off the UI thread and returns the boolean straight to
     * the JS caller.
     */
    @UniJSMethod(uiThread = false)
    public boolean isEnabledBluetooth() {
        return BtManager.getInstance(mUniSDKInstance.getContext()).isEnabledBluetooth(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void openBluetooth(UniJSCallback callback) {
        BtManager.getInstance(mUniSDKInstance.getContext()).openBluetooth(mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void setBluetoothCallback(UniJSCallback callback) {
        // Call this before startScan or stopScan, because their errors and device events go to the
        // callback stored here.
        BtManager.getInstance(mUniSDKInstance.getContext()).setBtCallback(callback);
    }

    @UniJSMethod
    public void startScan() {
        BtManager.getInstance(mUniSDKInstance.getContext()).startScan();
    }

    @UniJSMethod
    public void stopScan() {
        BtManager.getInstance(mUniSDKInstance.getContext()).stopScan();
    }

    /**
     * Answers true once the printer at this Bluetooth address is connected, false otherwise.
     */
    @UniJSMethod
    public void openPrinter(String address, UniJSCallback callback) {
        GPrinterManager.getInstance().openPrinter(address, callback);
    }

    @UniJSMethod
    public void closePrinter() {
        // Closes whatever printer GPrinterManager has open, and returns nothing to JS.
        GPrinterManager.getInstance().close();
    }

}
