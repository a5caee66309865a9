/*
 * On app start, sets up the printer SDK wrapper and then registers the Bluetooth module as
 * "JC-Bluetooth"; a registration failure is only printed, so start-up continues.
 */
package com.velrotor.jcprinter;

import android.app.Application;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class JCPrinterAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        JCPrinterManager.getInstance().init(application);
        try {
            // 注册模块
            UniSDKEngine.registerUniModule("JC-Bluetooth", JCBluetoothModule.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubProcessCreate(Application application) {}
}
