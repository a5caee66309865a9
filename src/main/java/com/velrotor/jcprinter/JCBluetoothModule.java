/*
 * Exposes the Bluetooth manager to uni-app JS. Each method fetches the shared JCBluetoothManager
 * with this page's context and delegates to it. Activity and permission results that reach this
 * module are forwarded on, which is how openBluetooth and checkLocationPermission get their
 * answers back.
 */
package com.velrotor.jcprinter;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.velrotor.jcprinter.util.PermissionUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class JCBluetoothModule extends UniModule {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the callback stored by openBluetooth would never fire.
        JCBluetoothManager.getInstance(mUniSDKInstance.getContext()).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @UniJSMethod
    public void checkLocationPermission(UniJSCallback jsCallback) {
        // With a non-Activity context no request is made and jsCallback is never called.
        if(mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity)mWXSDKInstance.getContext();
            PermissionUtil.getInstance().requestPermissions(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean success, String failMsg) {
                    if (jsCallback != null) {
                        JSONObject json = new JSONObject();
                        // JS receives {result, msg}, with msg taken from failMsg as it is given.
                        json.put("result", success);
                        json.put("msg", failMsg);
                        jsCallback.invoke(json);
                    }
                }
            });
        }
    }

    /**
     * 蓝牙是否可用。
     *
     */
    @UniJSMethod(uiThread = false)
    public boolean isEnabledBluetooth() {
        // Runs synchronously because uiThread is false, so JS gets the boolean as the return
        // value.
        return JCBluetoothManager.getInstance(mUniSDKInstance.getContext()).isEnabledBluetooth(mUniSDKInstance.getContext());
    }

    @UniJSMethod
    public void openBluetooth(UniJSCallback callback) {
        JCBluetoothManager.getInstance(mUniSDKInstance.getContext()).openBluetooth(mUniSDKInstance.getContext(), callback);
    }

    @UniJSMethod
    public void setBluetoothCallback(UniJSCallback btCallback) {
        // This callback receives every scan and bond event; a later call replaces it.
        JCBluetoothManager.getInstance(mUniSDKInstance.getContext()).setBtCallback(btCallback);
    }

    // 开始搜索附近可用的所有蓝牙设备。
    @UniJSMethod
    public void startScan() {
        JCBluetoothManager.getInstance(mUniSDKInstance.getContext()).startScan();
    }

    // 停止搜索附近可用的所有蓝牙设备。
    @UniJSMethod
    public void stopScan() {
        JCBluetoothManager.getInstance(mUniSDKInstance.getContext()).stopScan();
    }

    @UniJSMethod
    public void createBond(String address) {
        // Takes effect only for an address already seen during a scan's discovery phase.
        JCBluetoothManager.getInstance(mUniSDKInstance.getContext()).createBond(address);
    }

    @UniJSMethod
    public void removeBond(String address) {
        JCBluetoothManager.getInstance(mUniSDKInstance.getContext()).removeBond(address);
    }

}
